/*
 * Checks that the recording source screen marks the stored choice: choose_one is shown for call
 * audio, choose_two for the microphone. Picking a mode writes RecSourceItem to the RecordingSource
 * preferences at once. Reopening the screen from settings must show the same mark.
 */
package com.allador.recordingsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.main.SettingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recording source row: call audio (0) or microphone (1), stored as RecSourceItem. */
@RunWith(RobolectricTestRunner.class)
public class RecordingSourceActivityTest {

    private static Activity open(Device device) {
        device.step("click:recording_config");
        device.settle();
        return device.current();
    }

    /**
     * Takes the expected visibility of each mark; the mark not chosen is INVISIBLE, not GONE.
     */
    private static void assertChecked(Activity a, int one, int two) {
        assertEquals(one, a.findViewById(R.id.choose_one).getVisibility());
        assertEquals(two, a.findViewById(R.id.choose_two).getVisibility());
    }

    @Test
    public void theChosenSourceIsStoredCheckedAndShownAgain() {
        Device device = SettingActivityTest.settings(1);
        Activity a = open(device);
        assertTrue(a instanceof RecordingSourceActivity);
        assertChecked(a, View.VISIBLE, View.INVISIBLE);
        device.step("click:mode_two");
        // The default given to getInt is 0, the opposite of the expected 1, so a missing key fails
        // the check; the same holds for the reverse check below.
        assertEquals(1, device.app.getSharedPreferences("RecordingSource", 0).getInt("RecSourceItem", 0));
        assertChecked(a, View.INVISIBLE, View.VISIBLE);
        device.step("back");
        device.settle();

        a = open(device);
        assertChecked(a, View.INVISIBLE, View.VISIBLE);
        device.step("click:mode_one");
        assertEquals(0, device.app.getSharedPreferences("RecordingSource", 0).getInt("RecSourceItem", 1));
        assertChecked(a, View.VISIBLE, View.INVISIBLE);
    }
}
