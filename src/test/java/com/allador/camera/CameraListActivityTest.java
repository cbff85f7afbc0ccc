/*
 * Robolectric tests for the snapshot list reached from the settings menu. Files are created
 * directly in the EKeyCamera folder under external storage, then the list is reopened so it
 * rescans. Tapping a row opens a dialog whose positive button views the image and whose negative
 * button deletes it, and the empty text shows whenever nothing is listed.
 */
package com.allador.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.main.SettingActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The snapshot list, opened from the settings menu: the .png files of EKeyCamera. */
@RunWith(RobolectricTestRunner.class)
public class CameraListActivityTest {

    /**
     * Picks the camera_img_file menu item and returns the activity in front afterwards.
     */
    private static Activity open(Device device) {
        device.step("menu:camera_img_file");
        device.settle();
        return device.current();
    }

    @Test
    public void listsThePngsViewsOneDeletesThemAndThenShowsTheEmptyText() throws Exception {
        Device device = SettingActivityTest.settings(2);
        Activity list = open(device);
        assertTrue(list instanceof CameraListActivity);
        TextView empty = (TextView) list.findViewById(R.id.camera_norecord);
        assertEquals(list.getString(R.string.camera_on_photo), empty.getText().toString());
        device.step("back");
        device.settle();

        File dir = new File(Environment.getExternalStorageDirectory(), "EKeyCamera");
        // Only names ending in lower-case .png count: c.jpg and d.PNG are left out, giving 2 rows.
        for (String name : new String[] {"a.png", "b.png", "c.jpg", "d.PNG"}) {
            new File(dir, name).createNewFile();
        }
        // Reopened after the files exist, since the first instance was created before them.
        list = open(device);
        ListView rows = (ListView) list.findViewById(R.id.android_camera_list);
        assertEquals(2, rows.getCount());
        String first = (String) rows.getItemAtPosition(0);
        // The test accepts either png as the first row.
        assertTrue(first.equals("a.png") || first.equals("b.png"));

        device.step("item:android_camera_list:0");
        assertEquals(first, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        device.step("dialog:positive");
        device.settle();
        Intent view = device.handedOut.get(device.handedOut.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(dir, first)), view.getData());
        assertEquals("image/*", view.getType());

        device.step("item:android_camera_list:0");
        device.step("dialog:negative");
        device.settle();
        assertFalse(new File(dir, first).exists());
        // Deleting updates the same ListView instance, so rows drops from 2 to 1 and then 0
        // without reopening.
        assertEquals(1, rows.getCount());
        device.step("item:android_camera_list:0");
        device.step("dialog:negative");
        device.settle();
        assertEquals(0, rows.getCount());
        assertEquals(list.getString(R.string.camera_on_photo), empty.getText().toString());
        // The jpg was never listed, so it survives both deletes.
        assertTrue(new File(dir, "c.jpg").exists());
    }

    /** Storage where the folder cannot be made or listed (a file holds its name): no photos. */
    @Test
    public void aPhotoFolderThatCannotBeListedShowsTheEmptyText() throws Exception {
        Device device = SettingActivityTest.settings(2);
        new File(Environment.getExternalStorageDirectory(), "EKeyCamera").createNewFile();
        Activity list = open(device);
        assertEquals(list.getString(R.string.camera_on_photo), ((TextView) list.findViewById(R.id.camera_norecord)).getText().toString());
    }
}
