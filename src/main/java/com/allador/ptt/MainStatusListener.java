/*
 * Status listener for the main activity that refreshes the member list when the state becomes 1,
 * skipping this while the member fragment is null.
 */
package com.allador.ptt;

import com.allador.about.StatusListener;

class MainStatusListener implements StatusListener {
	final PTTMainActivity mainActivity;
	MainStatusListener(PTTMainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onStateChanged(int newState) {
		if (newState == 1 && mainActivity.memberFragment != null) {
			mainActivity.memberFragment.refreshList();
		}
	}
}
