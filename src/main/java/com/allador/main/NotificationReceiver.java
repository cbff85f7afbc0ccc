/*
 * Handles the five broadcasts sent by the settings notification's buttons. For each known action
 * it stores a spinnerDefault index in the SharedPreferences file and a label under app_name in
 * preference_appdetail, then redraws the notification with the matching button highlighted. The
 * stored index and the highlight number differ: camera stores 5 but highlights 3, home stores 6
 * and highlights 4, and clear stores 7 and highlights 5. An action matching none of the five
 * changes nothing.
 */
package com.allador.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class NotificationReceiver extends BroadcastReceiver {
	final SettingActivity activity;
	NotificationReceiver(final SettingActivity settingActivity) {
		activity = settingActivity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// These are the same files that SettingActivity's onLongClick resets and its onResume
		// reads app_name from, so a choice made in the notification shows in the single-click
		// label on the next resume.
		final SharedPreferences settingPref = activity.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		final SharedPreferences singleClickPreferences = activity.getSharedPreferences(
				"preference_appdetail", Context.MODE_PRIVATE);
		if (intent.getAction().equals("NOTIFICATION_FLASHLIGHT")) {
			// 手电筒
			settingPref.edit().putInt("spinnerDefault", 1).commit();
			singleClickPreferences
					.edit()
					.putString("app_name",
							activity.getString(R.string.software_start_flightlight))
					.commit();
			activity.showNotification(1);
		} else if (intent.getAction().equals("NOTIFICATION_SNAPSHOT")) {
			settingPref.edit().putInt("spinnerDefault", 2).commit();
			singleClickPreferences
					.edit()
					.putString("app_name",
							activity.getString(R.string.software_start_camera))
					.commit();
			activity.showNotification(2);
		} else if (intent.getAction().equals("NOTIFICATION_CAMERA")) {
			// 照相
			settingPref.edit().putInt("spinnerDefault", 5).commit();
			singleClickPreferences
					.edit()
					.putString("app_name",
							activity.getString(R.string.software_start_phonecamera))
					.commit();
			activity.showNotification(3);
		} else if (intent.getAction().equals("NOTIFICATION_HOME")) {
			// 主页
			settingPref.edit().putInt("spinnerDefault", 6).commit();
			singleClickPreferences
					.edit()
					.putString("app_name",
							activity.getString(R.string.software_start_home))
					.commit();
			activity.showNotification(4);
		} else if (intent.getAction().equals("NOTIFICATION_CLEAR")) {
			settingPref.edit().putInt("spinnerDefault", 7).commit();
			singleClickPreferences
					.edit()
					.putString("app_name",
							activity.getString(R.string.software_start_edit_clear))
					.commit();
			activity.showNotification(5);
		}
	}
}
