/*
 * Main-thread handler for TalkManager. Message 1 is posted by JoinTimeoutTask after the 3-second
 * join timeout; if a join is still pending, the handler ends the session and shows a toast. Any
 * other message goes to the default Handler.
 */
package com.allador.ptt.connection;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.allador.main.R;

class TalkHandler extends Handler {

	final TalkManager talkManager;

	TalkHandler(TalkManager talkManager) {
		this.talkManager = talkManager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			super.handleMessage(msg);
			break;
		case 1: // join timeout
			if (talkManager.joinPending) {
				talkManager.endSession();
				// Cleared so that a second timeout message arriving later does nothing.
				talkManager.joinPending = false;
				talkManager.cancelJoinTimeout();
				Toast.makeText(talkManager.service, talkManager.service.getString(R.string.talkmanager_noone_join_session), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

}
