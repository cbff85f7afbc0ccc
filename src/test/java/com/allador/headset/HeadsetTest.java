/*
 * Robolectric tests for headset mode, each starting from headsetMode, which resets
 * MediaButtonReceiver's static click state and walks a fresh device through the guide. Key presses
 * are sent as key steps with a hold time, and results are read from the camera flash mode, the
 * broadcast log, handed-out intents and running services.
 */
package com.allador.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.net.AppConfig;
import com.allador.screenservice.ScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

/** Headset mode: the plug dialog of HeadsetService and the key presses MediaButtonReceiver sorts. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

    /** First run on a new phone: the guide's last page picks headset mode, which starts HeadsetService. */
    public static Device headsetMode() throws Exception {
        // A new app process, so MediaButtonReceiver's static click handlers are made anew for it.
        Field single = MediaButtonReceiver.class.getDeclaredField("singleClickHandler");
        // Reflection reaches singleClickHandler, which this package cannot access directly; the
        // other two fields are assigned plainly.
        single.setAccessible(true);
        single.set(null, null);
        MediaButtonReceiver.doubleClickHandler = null;
        // Statics survive between tests in one JVM, so a pending double click left from an earlier
        // test could pair with this test's first press.
        MediaButtonReceiver.doubleClickPending = false;
        Device device = new Device();
        device.launch();
        device.step("swipe");
        device.settle();
        device.step("swipe");
        device.settle();
        return device;
    }

    /**
     * Opens the camera only long enough to read its flash mode, releasing it before returning.
     */
    public static String flashMode() {
        Camera camera = Camera.open();
        String mode = camera.getParameters().getFlashMode();
        camera.release();
        return mode;
    }

    @Test
    public void plugShowsModeDialogWhoseKeyChoiceReportsTheHeadsetUnplugged() throws Exception {
        Device device = headsetMode();
        device.plug(1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(device.app.getString(R.string.dialog_mode_title), shadowOf(dialog).getTitle());
        // Nothing is chosen yet, so headsetMode is still 0.
        assertEquals(0, AppConfig.headsetMode);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        // A null receiver returns the sticky plug intent, whose state 0 shows the key choice
        // reported the headset as unplugged.
        Intent plugState = device.app.registerReceiver(null, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        assertEquals(0, plugState.getIntExtra("state", -1));
        assertEquals(2, AppConfig.headsetMode);

        // A second plug shows the dialog again; an unplug closes it without a choice, so the
        // earlier 2 remains.
        device.plug(1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        device.plug(0);
        assertFalse(dialog.isShowing());
        assertEquals(2, AppConfig.headsetMode);
    }

    @Test
    public void singleClickTogglesTheChosenTorchAndAnswersARingingCall() throws Exception {
        Device device = headsetMode();
        device.step("click:singleclick");
        device.settle();
        device.step("click:bt1");
        device.step("back");
        device.settle();

        // bt1 is the torch: each key release toggles between TORCH and OFF.
        device.step("key:0");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        device.step("key:0");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        // A ringing call is answered with the hook key, both halves sent to the phone app only.
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Counts broadcasts before the press so the new ones can be located by offset.
        int sent = shadowOf(device.app).getBroadcastIntents().size();
        device.step("key:0");
        // The flash stays OFF: answering the call replaces the torch action.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        // The press adds four broadcasts; the last two, at sent+2 and sent+3, are the hook key's
        // down and up.
        List<Intent> hook = shadowOf(device.app).getBroadcastIntents().subList(sent + 2, sent + 4);
        assertEquals(sent + 4, shadowOf(device.app).getBroadcastIntents().size());
        assertEquals(KeyEvent.ACTION_DOWN, ((KeyEvent) hook.get(0).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());
        assertEquals(KeyEvent.ACTION_UP, ((KeyEvent) hook.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getAction());

        // With answering switched off, the ringing call does not stop the torch action.
        device.step("click:answerincall_switch");
        // Same ringing state with answering off, so the release toggles the torch back on.
        device.step("key:0");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    @Test
    public void releasesAreSortedIntoSingleDoubleAndLongPresses() throws Exception {
        Device device = headsetMode();
        // Dialer on double click (the choice AppDetailsActivity stores); nothing on single click.
        device.app.getSharedPreferences("SharedPreferences", 0).edit().putInt("doubleclick_spinnerDefault", 3).commit();
        device.app.getSharedPreferences("doubleclick_preference_appdetail", 0).edit()
                .putString("double_app_name", device.app.getString(R.string.software_start_dial)).commit();

        // A single click waits out the double-click second, then starts ScreenService (lock is on).
        device.step("key:0");
        // Before the second elapses no service is running; the single click is still waiting.
        assertNull(device.service(ScreenService.class));
        device.waitFor(1000);
        assertNotNull(device.service(ScreenService.class));
        // Screen off stops ScreenService through its receiver; 1100 ms lets the stop complete.
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.waitFor(1100);
        assertNull(device.service(ScreenService.class));

        // Two releases within a second: the double-click action only (ScreenService with click 2).
        device.step("key:0");
        device.step("key:0");
        device.waitFor(1100);
        // handedOut was empty before, so size 1 means the two releases produced one dial intent.
        assertEquals(1, device.handedOut.size());
        assertEquals(Intent.ACTION_DIAL, device.handedOut.get(0).getAction());

        // A press held over a second is a long press, which has no action.
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast first clears the ScreenService the double click started.
        device.waitFor(1100);
        device.step("key:1500");
        device.waitFor(1100);
        assertNull(device.service(ScreenService.class));
        // Still one intent: the long press added none.
        assertEquals(1, device.handedOut.size());
    }
}
