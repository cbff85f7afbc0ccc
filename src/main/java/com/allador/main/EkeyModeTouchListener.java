/*
 * Touch handler for the ekey mode row: a press sets the row background to R.drawable.bg, and a
 * lift restores bg_white before asking the activity to switch.
 */
package com.allador.main;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Gives pressed-state feedback on the ekey row and switches to mode 1 when the finger lifts.
 */
class EkeyModeTouchListener implements View.OnTouchListener {
	final SettingActivity activity;
	private final RelativeLayout backgroundLayout;

	EkeyModeTouchListener(final SettingActivity settingActivity, final RelativeLayout modeLayout) {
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
			activity.switchEkeyMode(1);
			break;
		default:
			break;
		}
		// Consuming ACTION_DOWN is what makes the later ACTION_UP reach this listener; a cancel
		// falls into default and leaves the background as it is.
		return true;
	}
}
