/*
 * Tests press mode through the Device harness. `keyMode` stores key mode 1 before launch so that
 * MainActivity starts PressService. `press` simulates one key press as a plug, a wait and an
 * unplug, so the service sees how long the key was held. Tests pick or store a single-click
 * action, press, and then read what ran: the torch state via HeadsetTest.flashMode, broadcasts
 * recorded by Robolectric's shadow application, running services, and intents in `handedOut`.
 */
package com.allador.pressmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.allador.headset.HeadsetTest;
import com.allador.host.Device;
import com.allador.recording.RecordingService;
import com.allador.screenservice.ScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** Press mode: PressService times the jack key from plug (press) to unplug (release). */
@RunWith(RobolectricTestRunner.class)
public class PressServiceTest {

    /** A later run with the key mode saved: MainActivity starts PressService and opens the settings. */
    public static Device keyMode() {
        Device device = new Device();
        device.app.getSharedPreferences("isFirstRun", 0).edit().putBoolean("isFirstRun", false).commit();
        // EKEYMODE 1 is the key mode, which puts PressService in charge of the jack.
        device.app.getSharedPreferences("EkeyMode", 0).edit().putInt("EKEYMODE", 1).commit();
        device.launch();
        return device;
    }

    /** A press held for that long: the key closes the jack contact (plug) and opens it (unplug). */
    public static void press(Device device, long millis) {
        // The held time is the wait between plug state 1 and plug state 0.
        device.plug(1);
        device.waitFor(millis);
        device.plug(0);
    }

    @Test
    public void shortPressTurnsTheChosenTorchOnAndTheNextPressOff() {
        Device device = keyMode();
        assertNotNull(device.service(PressService.class));
        // Chooses bt1 as the single-click action through the chooser, then backs out to the
        // settings.
        device.step("click:singleclick");
        device.settle();
        device.step("click:bt1");
        device.step("back");
        device.settle();

        // At 1500 ms each press counts as short, so the first press turns the torch on and the
        // second turns it off.
        press(device, 1500);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, HeadsetTest.flashMode());
        press(device, 1500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, HeadsetTest.flashMode());
        // Held four seconds or more: not a short press, nothing runs.
        press(device, 4500);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, HeadsetTest.flashMode());
    }

    @Test
    public void shortPressAnswersARingingCallRecordsAnAnsweredOneOrAsksScreenService() {
        Device device = keyMode();
        // Action 3 is stored directly rather than chosen. What a press does with it depends on the
        // call state set below.
        device.app.getSharedPreferences("SharedPreferences", 0).edit().putInt("spinnerDefault", 3).commit();
        TelephonyManager phone = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Counting broadcasts before the press lets the sublist pick out the press's own. Offsets
        // 2 and 3 after `sent` are the media-button pair that answers the ringing call.
        int sent = shadowOf(device.app).getBroadcastIntents().size();
        press(device, 500);
        List<Intent> hook = shadowOf(device.app).getBroadcastIntents().subList(sent + 2, sent + 4);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, hook.get(0).getAction());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, ((KeyEvent) hook.get(1).getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());

        // With a call off-hook, the press starts RecordingService and not ScreenService.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        press(device, 500);
        assertNotNull(device.service(RecordingService.class));
        assertNull(device.service(ScreenService.class));

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // `settle` lets the idle state reach the service before the press. The press then starts
        // ScreenService, and a dial intent is the first intent handed out.
        device.settle();
        press(device, 500);
        assertNotNull(device.service(ScreenService.class));
        assertEquals(Intent.ACTION_DIAL, device.handedOut.get(0).getAction());

        // Nothing chosen and recording off: the plug itself starts ScreenService (screenmode 1, no action).
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.settle();
        // Clears the action and clicks the recording switch, which starts checked, to turn
        // recording off.
        device.app.getSharedPreferences("SharedPreferences", 0).edit().putInt("spinnerDefault", 0).commit();
        device.step("click:recording_switch");
        device.plug(1);
        assertNotNull(device.service(ScreenService.class));
        device.plug(0);
        // Only the earlier dial intent is present, so neither the plug nor the unplug handed
        // anything out.
        assertEquals(1, device.handedOut.size());
    }

    /** Leaving press mode stops PressService, and its headset receiver goes with it. */
    @Test
    public void aStoppedPressServiceNoLongerListensForThePlug() {
        Device device = keyMode();
        // Stops the service directly, and `settle` lets its shutdown run. The receiver list is
        // then scanned for any HeadsetStateReceiver left registered.
        device.app.stopService(new Intent(device.app, PressService.class));
        device.settle();
        assertNull(device.service(PressService.class));
        for (ShadowApplication.Wrapper w : shadowOf(device.app).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver instanceof HeadsetStateReceiver);
        }
    }
}
