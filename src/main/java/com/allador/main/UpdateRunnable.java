/*
 * Delayed task that runs the activity's update check when the Handler fires.
 */
package com.allador.main;

class UpdateRunnable implements Runnable {
	final SettingActivity activity;
	UpdateRunnable(final SettingActivity settingActivity) {
		activity = settingActivity;
	}
	@Override
	public void run() {
		activity.checkForUpdate();
	}
}
