/*
 * Checks the screen that lists saved recordings, using a real recording made by
 * RecordingServiceTest.recordACall. Tapping a row opens a dialog titled with the file name. Its
 * positive button hands out a view intent for the file, and its negative button deletes the file,
 * after which the list is empty and the empty text shows. A second test checks the empty text when
 * a plain file takes the folder's name.
 */
package com.allador.recordingsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.recording.RecordingServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The recordings list: what RecordingService saved, played through a viewer or deleted. */
@RunWith(RobolectricTestRunner.class)
public class RecordingListActivityTest {

    @Test
    public void listsTheRecordedCallPlaysItAndDeletesIt() {
        Device device = RecordingServiceTest.recordACall();
        // Ending the call stops the recording before the list screen is opened.
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        File recording = new File(Environment.getExternalStorageDirectory(), "EKeyRecorder").listFiles()[0];

        device.app.startActivity(new Intent(device.app, RecordingListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        ListView rows = (ListView) device.current().findViewById(R.id.android_list);
        assertEquals(1, rows.getCount());
        // Rows hold bare file names, not paths.
        assertEquals(recording.getName(), rows.getItemAtPosition(0));

        device.step("item:android_list:0");
        assertEquals(recording.getName(), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        device.step("dialog:positive");
        device.settle();
        // The device records every intent handed out, and the last one is what the positive button
        // sent.
        Intent play = device.handedOut.get(device.handedOut.size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(recording), play.getData());
        assertEquals("audio/amr", play.getType());

        device.step("item:android_list:0");
        // The negative button deletes the file and refreshes the list in place, so the ListView
        // already held reads 0 rows.
        device.step("dialog:negative");
        device.settle();
        assertFalse(recording.exists());
        assertEquals(0, rows.getCount());
        assertEquals("没有录音文件", ((TextView) device.current().findViewById(R.id.norecord)).getText().toString());
    }

    /** Storage where the folder cannot be made or listed (a file holds its name): no recordings. */
    @Test
    public void aRecordingFolderThatCannotBeListedShowsTheEmptyText() throws Exception {
        Device device = new Device();
        // listFiles returns null for a plain file, so the screen must treat a null listing as no
        // recordings.
        new File(Environment.getExternalStorageDirectory(), "EKeyRecorder").createNewFile();
        device.app.startActivity(new Intent(device.app, RecordingListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        assertEquals("没有录音文件", ((TextView) device.current().findViewById(R.id.norecord)).getText().toString());
    }
}
