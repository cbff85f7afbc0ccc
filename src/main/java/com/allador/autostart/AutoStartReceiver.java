package com.allador.autostart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.allador.main.MainActivity;

public class AutoStartReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context
                .getSharedPreferences("preference_file", Context.MODE_PRIVATE);
		// A missing preference counts as enabled, so boot starts the activity until "auto_start"
		// is stored as false.
		boolean auto_start = settings.getBoolean("auto_start", true);
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) && auto_start) {
            Intent i = new Intent(context, MainActivity.class);
            // A receiver's context has no task, so the activity must start in a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
	}
}
