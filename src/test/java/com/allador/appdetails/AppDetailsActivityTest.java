/*
 * Robolectric tests for the picker that assigns an action to the single or double click. Each test
 * reaches the picker from the settings screen, clicks buttons or list rows, then reads back the
 * SharedPreferences the picker writes: an action id under a spinnerDefault key and the chosen
 * label or package in an app-detail file. The double click uses doubleclick-prefixed keys and its
 * own file, so the assertions also check that one click's choice does not overwrite the other's.
 */
package com.allador.appdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.LockReceiver;
import com.allador.main.R;
import com.allador.main.SettingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The action picker opened by the single- and double-click rows. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    /**
     * Opens a named preference file in private mode on the device's application context, so reads
     * see the same files the picker writes.
     */
    private static SharedPreferences prefs(Device device, String name) {
        return device.app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Clicks the named settings row and returns the activity now in front, which callers treat as
     * the picker.
     */
    private static Activity picker(Device device, String row) {
        device.step("click:" + row);
        device.settle();
        return device.current();
    }

    @Test
    public void eachActionButtonStoresItsIdAndLabelForTheClickItConfigures() {
        Device device = SettingActivityTest.settings(2);
        Activity p = picker(device, "singleclick");
        assertEquals(p.getString(R.string.software_start_single_title), p.getActionBar().getTitle());
        // The three arrays are parallel: button i stores ids[i] and labels[i], e.g. bt5 stores id
        // 9 with the lockscreen label.
        String[] buttons = {"bt1", "bt2", "bt3", "bt4", "bt5", "bt6", "bt7", "bt8"};
        int[] ids = {1, 2, 5, 3, 9, 6, 7, 4};
        int[] labels = {R.string.software_start_flightlight, R.string.software_start_camera, R.string.software_start_phonecamera,
                R.string.software_start_dial, R.string.software_start_lockscreen, R.string.software_start_home,
                R.string.software_start_edit_clear, R.string.software_start_ptt};
        for (int i = 0; i < 8; i++) {
            device.step("click:" + buttons[i]);
            // Each click overwrites the same key, so after the loop the last button, bt8, leaves
            // id 4 and the PTT label.
            assertEquals(ids[i], prefs(device, "SharedPreferences").getInt("spinnerDefault", 0));
            assertEquals(p.getString(labels[i]), prefs(device, "preference_appdetail").getString("app_name", null));
            // The toast is the ischoose prefix directly followed by the label.
            assertEquals(p.getString(R.string.app_detailactivity_ischoose) + p.getString(labels[i]), ShadowToast.getTextOfLatestToast());
        }
        device.step("click:title_soft_back");
        device.settle();
        // Back on settings, the single-click row shows the last stored label, PTT from bt8.
        assertEquals(p.getString(R.string.software_start_ptt),
                ((TextView) device.current().findViewById(R.id.text_singleclick_choose)).getText().toString());

        p = picker(device, "doubleclick");
        assertEquals(p.getString(R.string.software_start_double_title), p.getActionBar().getTitle());
        // Choosing lockscreen (bt5) on the double click also asks for device-admin rights for
        // LockReceiver; the last handed-out intent is that request.
        device.step("click:bt5");
        device.settle();
        Intent admin = device.handedOut.get(device.handedOut.size() - 1);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(new ComponentName(device.app, LockReceiver.class),
                admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName.class));
        assertEquals(9, prefs(device, "SharedPreferences").getInt("doubleclick_spinnerDefault", 0));
        assertEquals(p.getString(R.string.software_start_lockscreen),
                prefs(device, "doubleclick_preference_appdetail").getString("double_app_name", null));
        // The single-click id 4 from the loop is untouched by the double-click pick.
        assertEquals(4, prefs(device, "SharedPreferences").getInt("spinnerDefault", 0));

        device.step("click:title_soft_clear");
        // The -5 default proves the key was written as 0 by clear, not simply missing.
        assertEquals(0, prefs(device, "SharedPreferences").getInt("doubleclick_spinnerDefault", -5));
        device.step("back");
        device.settle();
        // After back, the settings row shows the nothing label for the cleared choice.
        assertEquals(p.getString(R.string.software_start_nothing),
                ((TextView) device.current().findViewById(R.id.text_doubleclick_choose)).getText().toString());
    }

    @Test
    public void listsUserAppsAndStoresTheTappedOneButRefusesThePttOutsideHeadsetMode() {
        // Mode 1 rather than 2, so the PTT button bt8 is refused with a toast and spinnerDefault
        // keeps its 0 default.
        Device device = SettingActivityTest.settings(1);
        PackageInfo user = new PackageInfo();
        user.packageName = "org.example.notes";
        user.applicationInfo = new ApplicationInfo();
        user.applicationInfo.packageName = user.packageName;
        user.applicationInfo.nonLocalizedLabel = "Notes";
        PackageInfo system = new PackageInfo();
        system.packageName = "org.example.system";
        system.applicationInfo = new ApplicationInfo();
        system.applicationInfo.packageName = system.packageName;
        // FLAG_SYSTEM marks this package as one the list must leave out.
        system.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(device.app.getPackageManager()).installPackage(user);
        shadowOf(device.app.getPackageManager()).installPackage(system);

        Activity p = picker(device, "singleclick");
        device.step("click:bt8");
        assertEquals(p.getString(R.string.software_no_talk_func), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs(device, "SharedPreferences").getInt("spinnerDefault", 0));

        ListView list = (ListView) p.findViewById(R.id.listviewApp);
        // Until loading finishes the empty view shows the loading text; waitFor(700) then lets the
        // list fill.
        assertEquals(p.getString(R.string.laoding_app), ((TextView) p.findViewById(R.id.listviewEmpty)).getText().toString());
        device.waitFor(700);
        int notes = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((AppItem) list.getItemAtPosition(i)).getPackageName();
            assertTrue(!name.equals(system.packageName));
            notes = name.equals(user.packageName) ? i : notes;
        }
        assertTrue(notes >= 0 && list.getCount() == 2);
        device.step("item:listviewApp:" + notes);
        assertEquals("Notes", prefs(device, "preference_appdetail").getString("app_name", null));
        assertEquals(user.packageName, prefs(device, "preference_appdetail").getString("package_name", null));
        // A tapped app stores -1 as the action id alongside its label and package name.
        assertEquals(-1, prefs(device, "SharedPreferences").getInt("spinnerDefault", 0));
        assertEquals(p.getString(R.string.app_detailactivity_ischoose) + "Notes", ShadowToast.getTextOfLatestToast());
    }

    /** An app whose label is styled text is listed, and a finger on its label picks it. */
    @Test
    public void tappingTheStyledLabelOfAnAppStoresIt() {
        Device device = SettingActivityTest.settings(1);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "org.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // A SpannableString label exercises the styled-text path rather than a plain String.
        notes.applicationInfo.nonLocalizedLabel = new SpannableString("Notes");
        shadowOf(device.app.getPackageManager()).installPackage(notes);
        ListView list = (ListView) picker(device, "singleclick").findViewById(R.id.listviewApp);
        device.waitFor(700);
        int row = 0;
        while (!notes.packageName.equals(((AppItem) list.getItemAtPosition(row)).getPackageName())) {
            row++;
        }
        // getChildAt counts from the first visible row, so the adapter position is offset by
        // getFirstVisiblePosition.
        View label = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.tvAppLabel);
        int[] at = new int[2], from = new int[2];
        label.getLocationInWindow(at);
        list.getLocationInWindow(from);
        long down = SystemClock.uptimeMillis();
        // Touch coordinates are relative to the list: the label's window position minus the
        // list's, plus 2 px to land inside the label.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] - from[0] + 2, at[1] - from[1] + 2, 0));
        // Same down time and an up 100 ms later: a short tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, at[0] - from[0] + 2, at[1] - from[1] + 2, 0));
        device.settle();
        assertEquals(notes.packageName, prefs(device, "preference_appdetail").getString("package_name", null));
    }
}
