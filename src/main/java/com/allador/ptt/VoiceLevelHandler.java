/*
 * Handles the what-1 messages posted by AudioPollTask. When voiceLevel is above 9 and the process
 * timer is non-null, it broadcasts the level through pttService as the "voice" extra. Other codes
 * go to the base Handler. The no-argument constructor binds it to the Looper of the thread that
 * creates it.
 */
package com.allador.ptt;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Display voice level
 *
 */
class VoiceLevelHandler extends Handler {
    final AudioProcess process;

    VoiceLevelHandler(AudioProcess process) {
        super();
        this.process = process;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // For example, a level of 12 is broadcast, while a level of 9 or lower sends
                // nothing.
                if (9 < process.voiceLevel) {
                    if (process.timer != null) {
                    	Intent intent = new Intent("com.allador.update.voice");
                    	intent.putExtra("voice", process.voiceLevel);
                    	process.pttService.sendBroadcast(intent);
                    }
                }
                break;
            default:
                super.handleMessage(msg);
                break;
        }

    }
}
