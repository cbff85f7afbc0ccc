/*
 * Starts StatistcisActivity with the extra "ekeymodewhat" set to "1", lets the Device settle, and
 * checks that the screen has closed and that four static fields of f hold the expected app key,
 * channel, session timeout and report policy.
 */
package com.allador.statistcis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.allador.host.Device;
import com.baidu.mobstat.f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The statistics screen sets up the statistics service and closes. */
@RunWith(RobolectricTestRunner.class)
public class StatistcisActivityTest {

    @Test
    public void setsUpStatisticsAndFinishes() {
        Device device = new Device();
        device.app.startActivity(new Intent(device.app, StatistcisActivity.class).putExtra("ekeymodewhat", "1")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        // current() gives null only when every hosted activity is finishing or destroyed, so the
        // activity closed itself during settle.
        assertNull(device.current());
        assertEquals("YOUR_BAIDU_APP_KEY", f.appKey);
        assertEquals("TEST", f.channel);
        assertEquals(30, f.sessionTimeout);
        assertEquals(1, f.reportPolicy);
    }
}
