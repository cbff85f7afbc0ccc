package com.allador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.allador.headset.HeadsetService;
import com.allador.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: the guide on a first run, then the saved mode. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunShowsGuideAndItsLastPageOpensHeadsetMode() {
        Device device = new Device();
        Activity guide = device.launch();
        assertTrue(guide instanceof MainActivity);
        assertNotNull(guide.findViewById(R.id.id_guide_scrolllayout));

        Device.swipe(guide.getWindow().getDecorView());
        device.settle();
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
}
