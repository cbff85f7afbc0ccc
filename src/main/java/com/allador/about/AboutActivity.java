/*
 * Fills the about screen's two text views on creation: the application's label from the package
 * manager, and a version prefix string followed by AppVersion's version name.
 */
package com.allador.about;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.update.AppVersion;

/**
 * Shows the app name and the installed version.
 */
public class AboutActivity extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or the view lookups that follow find nothing.
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.update_current_version) + AppVersion.getVersionName(this));
	}
}
