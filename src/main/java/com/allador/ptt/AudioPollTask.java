/*
 * Timer task that, on each run, posts a message with what 1 to process.levelHandler, so the
 * voice-level work runs on that handler's thread and not on the timer thread.
 */
package com.allador.ptt;

import android.os.Message;

import java.util.TimerTask;

/**
 * The audio polling timer 
 *
 */
class AudioPollTask extends TimerTask {
    final AudioProcess process;

    AudioPollTask(AudioProcess process) {
        super();
        this.process = process;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 1;
        process.levelHandler.sendMessage(msg);
    }
}
