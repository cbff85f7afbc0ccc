/*
 * Drives the app's settings screen through the Device harness. `settings` writes the first-run
 * flag and a key mode before `launch`, so the app opens straight on SettingActivity. Each test
 * then clicks views by id or sends `step` strings, and checks row visibility, titles, labels and
 * the preference files those clicks write. `settle` or `waitFor` is called between steps and
 * before anything is checked. A second `launch` shows that stored choices are read back on a new
 * run. The last test builds CustomerScrollView on its own, without the harness.
 */
package com.allador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allador.headset.HeadsetService;
import com.allador.host.Device;
import com.allador.pressmode.PressService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen, its notification shortcuts, its mode dialog and its exit. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** A later run with that key mode saved: the app opens straight on the settings. */
    public static Device settings(int mode) {
        Device device = new Device();
        // Both writes use commit, which is synchronous, so the values are stored before `launch`
        // reads them.
        device.app.getSharedPreferences("isFirstRun", 0).edit().putBoolean("isFirstRun", false).commit();
        // The tests below show mode 1 giving the ekey title with the recording row, and mode 2
        // giving the plain title with the double-click row.
        device.app.getSharedPreferences("EkeyMode", 0).edit().putInt("EKEYMODE", mode).commit();
        device.launch();
        return device;
    }

    /**
     * MODE_PRIVATE is 0, the mode `settings` uses, so both calls open the same file by name.
     */
    private static SharedPreferences prefs(Device device, String name) {
        return device.app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFollowTheModeSwitchesAndChoicesAreStoredAndShownAgain() {
        Device device = settings(1);
        Activity s = device.current();
        // Key mode 1 shows the ekey title, hides the double-click and autostart rows, and shows
        // the recording row.
        assertEquals(s.getString(R.string.app_name_ekey), s.getActionBar().getTitle());
        assertEquals(View.GONE, s.findViewById(R.id.doubleclick).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.text_autostart).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.recording_config).getVisibility());
        assertEquals(s.getString(R.string.main_single_click), text(s, R.id.text_singleclick));

        // `switches` and `keys` are parallel arrays: index i pairs a switch with the key it writes
        // in "preference_file". Each switch starts checked, and one click must store false. The
        // default of true makes a missing key fail as well.
        int[] switches = {R.id.autostart_switch, R.id.recording_switch, R.id.lock_switch, R.id.answerincall_switch};
        String[] keys = {"auto_start", "call_recording", "lock", "answer_incall"};
        for (int i = 0; i < 4; i++) {
            assertTrue(((CompoundButton) s.findViewById(switches[i])).isChecked());
            s.findViewById(switches[i]).performClick();
            assertFalse(prefs(device, "preference_file").getBoolean(keys[i], true));
        }

        // Opens the single-click chooser, picks bt6 and backs out. The same SettingActivity
        // instance must still be current, and its label then reads "home".
        device.step("click:singleclick");
        device.settle();
        device.step("click:bt6");
        device.step("back");
        device.settle();
        assertSame(s, device.current());
        assertEquals(s.getString(R.string.software_start_home), text(s, R.id.text_singleclick_choose));
        // A long click clears the choice. The default of -5 tells an absent key apart from a
        // stored 0.
        device.step("longclick:singleclick");
        assertEquals(s.getString(R.string.software_start_nothing), text(s, R.id.text_singleclick_choose));
        assertEquals(0, prefs(device, "SharedPreferences").getInt("spinnerDefault", -5));

        // Relaunching on the same Device rebuilds the screen from storage: all four switches off
        // and the cleared label kept.
        device.launch();
        Activity again = device.current();
        for (int i = 0; i < 4; i++) {
            assertFalse(((CompoundButton) again.findViewById(switches[i])).isChecked());
        }
        assertEquals(s.getString(R.string.software_start_nothing), text(again, R.id.text_singleclick_choose));
    }

    @Test
    public void eachNotificationButtonStoresItsSingleClickActionAndIsHighlighted() {
        Device device = settings(2);
        int[] buttons = {R.id.notifi_bt1, R.id.notifi_bt2, R.id.notifi_bt3, R.id.notifi_bt4, R.id.notifi_bt5};
        int[] texts = {R.id.notifi_text1, R.id.notifi_text2, R.id.notifi_text3, R.id.notifi_text4, R.id.notifi_text5};
        // Parallel to `buttons`: tapping notifi_bt3, for example, stores 5 as spinnerDefault and
        // the phonecamera label as app_name in "preference_appdetail".
        int[] actions = {1, 2, 5, 6, 7};
        int[] labels = {R.string.software_start_flightlight, R.string.software_start_camera,
                R.string.software_start_phonecamera, R.string.software_start_home, R.string.software_start_edit_clear};
        int red = device.app.getColor(R.color.red), blue = device.app.getColor(R.color.blue);
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 5; i++) {
            device.tapNotification(0, buttons[i]);
            assertEquals(actions[i], prefs(device, "SharedPreferences").getInt("spinnerDefault", 0));
            assertEquals(device.app.getString(labels[i]), prefs(device, "preference_appdetail").getString("app_name", null));
            // Inflates notification 0's RemoteViews into a throwaway FrameLayout so text colours
            // can be read. Only the tapped button's text is red, and the other four are blue.
            View drawn = shadowOf(nm).getNotification(0).contentView.apply(device.app, new FrameLayout(device.app));
            for (int j = 0; j < 5; j++) {
                assertEquals(j == i ? red : blue, ((TextView) drawn.findViewById(texts[j])).getCurrentTextColor());
            }
        }
        // The loop's last tap was bt5 (edit_clear). After opening and leaving the double-click
        // chooser, the single-click label shows edit_clear, so the label follows the choice stored
        // by the notification.
        device.step("click:doubleclick");
        device.settle();
        device.step("back");
        device.settle();
        assertEquals(device.app.getString(R.string.software_start_edit_clear), text(device.current(), R.id.text_singleclick_choose));
    }

    @Test
    public void modeRowsRestartTheAppInTheOtherModeAndExitEndsIt() {
        Device device = settings(2);
        device.step("menu:set_action_mode");
        // Picking the ekey row closes the screen at once, and a new SettingActivity appears only
        // after the 1600 ms wait. PressService replaces HeadsetService.
        device.step("tap:rl_ekey");
        device.settle();
        assertNull(device.current());
        device.waitFor(1600);
        Activity s = device.current();
        assertTrue(s instanceof SettingActivity);
        assertEquals(s.getString(R.string.app_name_ekey), s.getActionBar().getTitle());
        assertNotNull(device.service(PressService.class));
        assertNull(device.service(HeadsetService.class));

        device.step("menu:set_action_mode");
        // Hotkey mode is the reverse: plain title, recording row hidden, double-click row shown,
        // and HeadsetService running instead of PressService.
        device.step("tap:rl_hotkey");
        device.waitFor(1600);
        s = device.current();
        assertEquals(s.getString(R.string.app_name), s.getActionBar().getTitle());
        assertEquals(View.GONE, s.findViewById(R.id.recording_config).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.doubleclick).getVisibility());
        assertNotNull(device.service(HeadsetService.class));
        assertNull(device.service(PressService.class));

        device.step("menu:set_action_exit");
        // Declining the exit dialog keeps the same activity. Confirming ends both the activity and
        // HeadsetService, and a BOOT_COMPLETED broadcast brings the settings back.
        device.step("dialog:negative");
        device.settle();
        assertSame(s, device.current());
        device.step("menu:set_action_exit");
        device.step("dialog:positive");
        device.waitFor(1600);
        assertNull(device.current());
        assertNull(device.service(HeadsetService.class));
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.settle();
        assertTrue(device.current() instanceof SettingActivity);
    }

    /** Back goes to the home screen and leaves the app running (its comment: "home跳到,不退出"). */
    @Test
    public void backKeyShowsTheHomeScreenAndKeepsTheAppRunning() {
        Device device = settings(2);
        Activity s = device.current();
        device.step("back");
        device.settle();
        // `handedOut` holds the intents the app sent out, and the last of them must carry the home
        // category.
        Intent home = device.handedOut.get(device.handedOut.size() - 1);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertSame(s, device.current());
        assertNotNull(device.service(HeadsetService.class));
    }

    /** A drag in the middle of CustomerScrollView's content moves it by the finger's distance. */
    @Test
    public void customerScrollViewFollowsTheFinger() {
        CustomerScrollView scroll = new CustomerScrollView(RuntimeEnvironment.getApplication());
        View content = new View(scroll.getContext());
        // 2000 px of content in a 400 px viewport, scrolled to 800, leaves room to move both ways.
        // `onFinishInflate` is called by hand because nothing is inflated.
        content.setMinimumHeight(2000);
        scroll.addView(content);
        scroll.onFinishInflate();
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 400);
        scroll.scrollTo(0, 800);
        long down = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 50, 250, 0));
        // `before` is read after the first move, so only the second move is measured: the finger
        // goes from 250 to 150, and scrollY must rise by exactly 100.
        int before = scroll.getScrollY();
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 50, 150, 0));
        assertEquals(before + 100, scroll.getScrollY());
    }
}
