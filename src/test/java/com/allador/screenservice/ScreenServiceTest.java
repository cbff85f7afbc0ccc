/*
 * Checks ScreenService, which runs the action stored under spinnerDefault when the key is pressed.
 * choose writes that preference directly, and each press in key mode then hands out an intent,
 * shows a toast or changes a system shadow. device.handedOut collects the started intents in
 * order, so eachStoredActionRuns indexes it by how many intents earlier presses have handed out.
 * The first test also checks that the press holds a wake lock and disables the keyguard, and that
 * turning the screen off undoes both.
 */
package com.allador.screenservice;

import static com.allador.pressmode.PressServiceTest.keyMode;
import static com.allador.pressmode.PressServiceTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.allador.headset.HeadsetTest;
import com.allador.host.Device;
import com.allador.main.LockReceiver;
import com.allador.main.R;
import com.allador.ptt.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** ScreenService: wakes and unlocks the phone for a key press and runs the chosen action. */
@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {

    private static void choose(Device device, int action) {
        // commit is synchronous, so the value is written before the next press reads it.
        device.app.getSharedPreferences("SharedPreferences", 0).edit().putInt("spinnerDefault", action).commit();
    }

    private static boolean keyguardEnabled(KeyguardManager keyguard) {
        // Reads the keyguard's enabled flag through the shadow of a newly made lock.
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguard.newKeyguardLock("test"))).isEnabled();
    }

    @Test
    public void pressOnADarkLockedPhoneWakesItUnlocksItRunsTheActionUntilTheScreenGoesOff() {
        Device device = keyMode();
        // The single-click action is chosen through the UI (bt6) rather than by writing the
        // preference.
        device.step("click:singleclick");
        device.settle();
        device.step("click:bt6");
        device.step("back");
        device.settle();
        KeyguardManager keyguard = (KeyguardManager) device.app.getSystemService(Context.KEYGUARD_SERVICE);
        // The screen is dark and input restricted before the press, so the service must wake and
        // unlock the phone itself.
        shadowOf((PowerManager) device.app.getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        shadowOf(keyguard).setinRestrictedInputMode(true);

        press(device, 500);
        assertTrue(device.handedOut.get(0).hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(keyguardEnabled(keyguard));

        // Turning the screen off stops the service, which enables the keyguard again and releases
        // the wake lock.
        device.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.settle();
        assertNull(device.service(ScreenService.class));
        assertTrue(keyguardEnabled(keyguard));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void eachStoredActionRuns() {
        Device device = keyMode();
        // Actions 5 and 3 each hand out one intent, in press order, so they are items 0 and 1.
        choose(device, 5);
        press(device, 500);
        choose(device, 3);
        press(device, 500);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, device.handedOut.get(0).getAction());
        assertEquals(Intent.ACTION_DIAL, device.handedOut.get(1).getAction());

        // Lock: the device-admin request until LockReceiver is an active admin, then lock now.
        choose(device, 9);
        press(device, 500);
        // Index 2 is the admin request. The press made once the admin is active locks the phone,
        // and neither it nor the clean, screenshot, walkie-talkie or failed launch presses hand
        // out an intent. That is why the app launch at the end is index 3 of 4.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, device.handedOut.get(2).getAction());
        ComponentName admin = new ComponentName(device.app, LockReceiver.class);
        shadowOf((DevicePolicyManager) device.app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        press(device, 500);
        assertTrue(((KeyguardManager) device.app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());

        // Clean memory: every package of a process below visible importance is killed and counted.
        ActivityManager.RunningAppProcessInfo visible = new ActivityManager.RunningAppProcessInfo("a", 1, new String[] {"a"});
        // 200 is kept and 400 is below visible. The count is of packages, so process b with
        // packages b and c gives 2.
        visible.importance = 200;
        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo("b", 2, new String[] {"b", "c"});
        cached.importance = 400;
        shadowOf((ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(visible, cached));
        choose(device, 7);
        press(device, 500);
        assertEquals("Cleared 2 processes,freed 0M of memory", ShadowToast.getTextOfLatestToast());

        // Screenshot: `su` here has no screencap to run, so no picture is saved.
        choose(device, 8);
        press(device, 500);
        // The EKeyScreen folder exists, since list returns an array, but it stays empty.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "EKeyScreen").list().length);
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith(device.app.getString(R.string.toast_screenshot_success)));

        // The walkie-talkie is not in this mode.
        choose(device, 4);
        press(device, 500);
        assertEquals(device.app.getString(R.string.software_no_talk_func), ShadowToast.getTextOfLatestToast());

        // Any other choice launches the chosen app, or says it can't.
        choose(device, -1);
        // The package is not yet known to the package manager, so the first press shows the
        // failure toast.
        device.app.getSharedPreferences("preference_appdetail", 0).edit().putString("package_name", "com.example.notes").commit();
        press(device, 500);
        assertEquals(device.app.getString(R.string.screenservice_start_failed), ShadowToast.getTextOfLatestToast());
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registering a launcher activity for the package lets the second press start it.
        shadowOf(device.app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(device.app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        press(device, 500);
        assertEquals(notes, device.handedOut.get(3).getComponent());
        assertEquals(4, device.handedOut.size());
    }

    @Test
    public void walkieTalkieActionOpensTheLoginWhenNotLoggedIn() throws Exception {
        // Headset mode with nobody logged in, so the walkie-talkie action must open LoginActivity.
        Device device = HeadsetTest.headsetMode();
        choose(device, 4);
        device.step("key:0");
        assertTrue(device.current() instanceof LoginActivity);
    }

    /** Restarted by the system with no intent, the service registers nothing and is then stopped. */
    @Test
    public void aServiceRestartedWithoutAnIntentStopsCleanly() {
        new Device();
        ServiceController<ScreenService> service = Robolectric.buildService(ScreenService.class).create();
        // onStart with a null intent must return without registering anything, so destroy has
        // nothing to undo; the test passes if nothing throws.
        service.get().onStart(null, 1);
        service.destroy();
    }
}
