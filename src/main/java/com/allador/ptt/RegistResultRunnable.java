/*
 * Shows the outcome toast through the application context, which stays valid after finish() ends
 * the activity on success.
 */
package com.allador.ptt;

import android.widget.Toast;

import com.allador.main.R;

/** On the UI thread: state 0 means registered, and the form closes; any other state failed. */
class RegistResultRunnable implements Runnable {
	final RegistionActivity activity;
	final int state;

	RegistResultRunnable(RegistionActivity a, int state) {
		activity = a;
		this.state = state;
	}

	@Override
	public void run() {
		if (state == 0) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ptt_registion_toast_success),
					2).show();
			activity.finish();
		} else {
			// Any nonzero state, e.g. 1 or -1, ends here and leaves the form open for another try.
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ptt_registion_toast_fail),
					2).show();
		}
	}
}
