/*
 * Timer task that, on each run, makes its TalkManager request talk in state 3 or request a stop in
 * state 4; other states do nothing.
 */
package com.allador.ptt.connection;

import java.util.TimerTask;

class PollTask extends TimerTask {
    final TalkManager owner;

    PollTask(final TalkManager talkManager) {
        this.owner = talkManager;
    }

    @Override
    public void run() {
        switch (this.owner.state) {
            case 3: {
                this.owner.requestTalk();
                break;
            }
            case 4:
                this.owner.requestStopTalk();
            default:
                break;
        }
    }
}
