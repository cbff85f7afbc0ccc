/*
 * Checks the record page's list against the records held in the app's data cache. Two events
 * logged through EventLogger must appear as the last two rows, with the outgoing one in the "me"
 * layout. A tapped row confirmed in a dialog deletes the last record, and a confirmed long press
 * empties both the cache and the list. The login flow runs first so the database exists, and a
 * bare FragmentActivity hosts the page so it can be started directly.
 */
package com.allador.ptt.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.PttApplication;
import com.allador.ptt.PttTestSupport;
import com.allador.ptt.domain.ContactInfo;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.net.EventLogger;
import com.allador.ptt.ui.common.XListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The record page (t_record); nothing in the app shows it, so an activity of the test hosts it. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    private Device device;

    @After
    public void tearDown() {
        // No server is started by this test, so null is passed for it.
        PttTestSupport.shutdown(device, null);
    }

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The fragment goes straight into the window's content view, so its list is laid out
            // with no other app screen around it.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordFragment()).commit();
        }
    }

    /**
     * Reads each record's content straight from the data cache, in the cache's order, so the
     * assertions compare the list with what is stored rather than with what is drawn.
     */
    private static List<String> stored() {
        List<String> rows = new ArrayList<String>();
        for (ContactInfo r : PttApplication.getInstance().dataCache.getRecords()) {
            rows.add(r.content);
        }
        return rows;
    }

    /** Row N's content text and whether it has the "from me" layout (type 1). */
    private static String shown(XListView list, int n) {
        TextView content = (TextView) list.getChildAt(n).findViewById(R.id.chat_content);
        // n counts the pull-down header as row 0, so with k stored records the last record is row
        // k. getChildAt finds a row only while it is laid out on screen.
        return content.getText() + (list.getAdapter().getItemViewType(n) == 1 ? " (me)" : "");
    }

    @Test
    public void listsTheRecordsATapDeletesOneALongPressClearsAll() throws Exception {
        device = PttTestSupport.toLogin(); // the app opens its database
        EventLogger logger = new EventLogger();
        // The incoming event is logged first, so it shows one row above the outgoing one: the
        // second-to-last record against the last.
        logger.logEvent("bob  和我建立会话", AppConfig.eventTypeIncoming);
        logger.logEvent("我和bob创建会话", AppConfig.eventTypeOutgoing);
        device.app.startActivity(new Intent(device.app, Host.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        XListView list = (XListView) device.current().findViewById(R.id.chat_listview);
        List<String> rows = stored();
        assertEquals(rows.size() + 1, list.getCount()); // row 0 is the pull-down header
        assertEquals("bob  和我建立会话", shown(list, rows.size() - 1));
        assertEquals("我和bob创建会话 (me)", shown(list, rows.size()));

        // Tapping row rows.size(), the last record, and confirming deletes it. The test mirrors
        // this by dropping the last entry from its own copy before comparing.
        device.step("item:chat_listview:" + rows.size());
        device.step("dialog:positive");
        device.settle();
        rows.remove(rows.size() - 1);
        assertEquals(rows, stored());
        assertEquals(rows.size() + 1, list.getCount());

        // A confirmed long press on row 1, the first record, clears every record and leaves only
        // the header, hence a count of 1.
        device.step("longitem:chat_listview:1");
        device.step("dialog:positive");
        device.settle();
        assertEquals(0, stored().size());
        assertEquals(1, list.getCount());
    }
}
