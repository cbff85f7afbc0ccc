/*
 * Robolectric test driving boot, the guide and the settings switch, checking that BOOT_COMPLETED
 * opens MainActivity on a fresh device and leaves the current activity alone once auto_start is
 * false.
 */
package com.allador.autostart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.allador.host.Device;
import com.allador.main.MainActivity;
import com.allador.main.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start on boot: BOOT_COMPLETED opens the app unless the settings switch turned it off. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartReceiverTest {

    @Test
    public void bootOpensTheAppUntilStartOnBootIsSwitchedOff() {
        Device device = new Device();
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.settle();
        Activity guide = device.current();
        assertTrue(guide instanceof MainActivity);

        // Two swipes page through the guide, whose last page opens SettingActivity.
        Device.swipe(guide.getWindow().getDecorView());
        device.settle();
        Device.swipe(guide.getWindow().getDecorView());
        device.settle();
        Activity settings = device.current();
        assertTrue(settings instanceof SettingActivity);
        device.step("click:autostart_switch");
        // The true default makes a missing key fail the check, so this proves the switch wrote
        // false.
        assertFalse(device.app.getSharedPreferences("preference_file", 0).getBoolean("auto_start", true));

        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.settle();
        assertSame(settings, device.current());
    }
}
