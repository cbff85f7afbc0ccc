/*
 * Robolectric tests for MainActivity's start-up routing, keyed on the EKEYMODE int in the EkeyMode
 * preference file. A fresh device shows the guide, whose second swipe saves mode 2, starts
 * HeadsetService and opens SettingActivity. Mode 1 starts PressService, and any other saved value
 * shows a dialog whose positive button applies mode 1 and negative button mode 2.
 */
package com.allador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.allador.headset.HeadsetService;
import com.allador.host.Device;
import com.allador.pressmode.PressService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start job: the guide on a first run, then the saved mode. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunShowsGuideAndItsLastPageOpensHeadsetMode() {
        Device device = new Device();
        Activity guide = device.launch();
        assertTrue(guide instanceof MainActivity);
        // The guide's scroll layout is present, so the first run shows pages rather than routing
        // at once.
        assertNotNull(guide.findViewById(R.id.id_guide_scrolllayout));

        Device.swipe(guide.getWindow().getDecorView());
        device.settle();
        // One swipe is not enough; MainActivity stays in front until the last page.
        assertTrue(device.current() instanceof MainActivity);
        Device.swipe(guide.getWindow().getDecorView());
        device.settle();

        assertEquals(2, device.app.getSharedPreferences("EkeyMode", Context.MODE_PRIVATE).getInt("EKEYMODE", 0));
        assertNotNull(device.service(HeadsetService.class));
        assertTrue(device.current() instanceof SettingActivity);

        // A later run skips the guide and goes straight to the saved mode.
        device.launch();
        assertTrue(device.current() instanceof SettingActivity);
    }

    @Test
    public void anUnknownSavedModeAsksWithTheJumpDialogWhoseButtonsApplyModeOneAndTwo() {
        // With settings(0) MainActivity stays in front and shows the jump dialog, so 0 is treated
        // as unknown.
        Device device = SettingActivityTest.settings(0);
        assertTrue(device.current() instanceof MainActivity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        device.step("dialog:positive");
        device.settle();
        assertEquals(1, device.app.getSharedPreferences("EkeyMode", Context.MODE_PRIVATE).getInt("EKEYMODE", 0));
        assertNotNull(device.service(PressService.class));
        assertTrue(device.current() instanceof SettingActivity);

        // Mode 1 is now saved: the next run goes straight to it.
        Activity before = device.current();
        device.launch();
        // A relaunch creates a new SettingActivity instance rather than keeping the old one in
        // front.
        assertTrue(device.current() instanceof SettingActivity && device.current() != before);

        // 3 is another value outside 1 and 2, so the dialog shows again.
        device.app.getSharedPreferences("EkeyMode", Context.MODE_PRIVATE).edit().putInt("EKEYMODE", 3).commit();
        device.launch();
        assertTrue(device.current() instanceof MainActivity);
        device.step("dialog:negative");
        device.settle();
        assertEquals(2, device.app.getSharedPreferences("EkeyMode", Context.MODE_PRIVATE).getInt("EKEYMODE", 0));
        assertNotNull(device.service(HeadsetService.class));
        assertTrue(device.current() instanceof SettingActivity);
    }
}
