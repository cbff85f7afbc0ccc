/*
 * Logs the app in as alice, then has bob, on a second client, send user and group messages through
 * the server. It then reads the app's SQLite tables and the broadcasts Robolectric recorded, to
 * check storage, duplicate dropping and acknowledgement. rows() reads the database behind
 * PttApplication's data cache, which the app writes, and announced() counts the database-changed
 * broadcasts.
 */
package com.allador.ptt.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.allador.host.Device;
import com.allador.ptt.PeerClient;
import com.allador.ptt.PttApplication;
import com.allador.ptt.PttTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pttserver.PttServer;

/** Messages from the server to the app: a user's (104) and a group's (106), sent by bob from a second phone. */
@RunWith(RobolectricTestRunner.class)
public class SmsHandlerTest {

    private Device device;
    private PttServer server;
    private PeerClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) {
            bob.close();
        }
        PttTestSupport.shutdown(device, server);
    }

    /** The rows of a table, their columns joined by spaces, without the send time (column 2). */
    private List<String> rows(String table) {
        List<String> rows = new ArrayList<String>();
        // Every column, with no filter or order; rows() then keeps columns 0, 1 and 3, because the
        // send time differs on each run.
        Cursor c = PttApplication.getInstance().dataCache.helper.getReadableDatabase().query(table, null, null, null, null, null, null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(3));
        }
        c.close();
        return rows;
    }

    private int announced() {
        int n = 0;
        for (Intent i : shadowOf(device.app).getBroadcastIntents()) {
            // Only the database-changed action is counted; any other broadcast is ignored.
            n += "com.allador.ptt.database.changed".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void storedOnceAckedAndAnnounced() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        PttTestSupport.account("bob", "pw2");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        // The group table may already hold rows when the test starts, so its size is taken first
        // and the new row is read at that index.
        int before = rows("t_group_message").size();
        bob = new PeerClient("bob", "pw2");

        // the same text twice within 2 s is stored once; a group message to bob's group (10, alice's too)
        bob.send(100, 0, bob.id, "1", "alice@ekey", "hello");
        bob.send(100, 0, bob.id, "2", "alice@ekey", "hello");
        bob.send(102, 0, bob.id, "3", "10", "to all");
        device.waitFor(2500);
        assertEquals(List.of("bob@ekey alice@ekey hello"), rows("t_user_message"));
        assertEquals("bob@ekey 10 to all", rows("t_group_message").get(before));
        // The count is checked exactly, so an extra or a missing broadcast fails the test.
        assertEquals(3, announced());

        // acked: the server resends nothing (a resend 2 s on would be stored); the same text later is
        bob.send(100, 0, bob.id, "4", "alice@ekey", "hello");
        device.waitFor(1000);
        // The later "hello" is now a second row, and the group table still has exactly one new
        // row, so nothing earlier was resent.
        assertEquals(2, rows("t_user_message").size());
        assertEquals(before + 1, rows("t_group_message").size());
    }
}
