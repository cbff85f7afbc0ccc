/*
 * Listens for the login status broadcast and shows a short disconnect toast through the
 * PTTMainActivity it was built with; broadcasts with any other action are ignored.
 */
package com.allador.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.allador.main.R;

class DisconnectNoticeReceiver extends BroadcastReceiver {
	final PTTMainActivity mainActivity;
	DisconnectNoticeReceiver(PTTMainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    String strAction = intent.getAction();
	    if ( strAction.equals("com.allador.ptt.login.status")) {
	        int status = intent.getIntExtra("status", 0);
	        // A missing extra reads as 0, which shows nothing; any nonzero status shows the
	        // disconnect toast.
	        if ( status != 0 )
	        {
	            // The toast and its text use the held activity; the context passed to onReceive is
	            // not used.
	            Toast.makeText(mainActivity, mainActivity.getString(R.string.ptt_mainactivity_disconnect), Toast.LENGTH_SHORT).show();
	        }
	    }
	}

}
