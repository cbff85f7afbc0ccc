/*
 * Touch handler for the hotkey row of the mode dialog. Pressing shows the bg drawable, and
 * releasing restores bg_white and calls switchEkeyMode(2), which saves the mode and restarts the
 * app.
 */
package com.allador.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class ModeTouchListener implements View.OnTouchListener {
	final SettingActivity activity;
	private final RelativeLayout backgroundLayout;

	ModeTouchListener(final SettingActivity settingActivity, final RelativeLayout modeLayout) {
		activity = settingActivity;
		backgroundLayout = modeLayout;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			backgroundLayout.setBackgroundResource(R.drawable.bg);
			break;
		case MotionEvent.ACTION_UP:
			backgroundLayout.setBackgroundResource(R.drawable.bg_white);
			activity.switchEkeyMode(2);
			break;
		default:
			break;
		}
		// Returning true for every event, ACTION_DOWN included, keeps the gesture stream coming so
		// that ACTION_UP arrives.
		return true;
	};
}
