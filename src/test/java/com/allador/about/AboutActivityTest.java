/*
 * Robolectric test that opens the about screen from the settings menu and checks its two text
 * views against the app name resource and the installed version name.
 */
package com.allador.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.main.SettingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The about screen, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void menuOpensAboutWithTheAppsNameAndVersion() throws Exception {
        Device device = SettingActivityTest.settings(2);
        device.step("menu:set_action_about");
        device.settle();
        Activity about = device.current();
        assertTrue(about instanceof AboutActivity);
        // Read from PackageManager at test time, so the assertion follows whatever versionName the
        // build declares.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        // The version text is the label resource directly followed by the version, with no
        // separator.
        assertEquals(about.getString(R.string.update_current_version) + version,
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
