package com.allador.ptt.connection;

import android.database.Cursor;

import com.allador.host.Device;
import com.allador.ptt.PeerClient;
import com.allador.ptt.PttApplication;
import com.allador.ptt.PttTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pttserver.PttServer;

@RunWith(RobolectricTestRunner.class)
public class SmsHandlerTest {

    private Device device;
    private PttServer server;
    private PeerClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        PttTestSupport.shutdown(device, server);
    }

    @Test
    public void explore() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        PttTestSupport.account("bob", "pw2");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        bob = new PeerClient("bob", "pw2");
        bob.send(100, 0, bob.id, "1", "alice@ekey", "hello");
        bob.send(100, 0, bob.id, "2", "alice@ekey", "hello");
        bob.send(102, 0, bob.id, "3", "10", "all");
        device.waitFor(1500);
        for (String t : new String[] {"t_user_message", "t_group_message"}) {
            Cursor c = PttApplication.getInstance().dataCache.helper.getReadableDatabase().query(t, null, null, null, null, null, null);
            while (c.moveToNext()) {
                StringBuilder b = new StringBuilder("XX " + t + ":");
                for (int i = 0; i < c.getColumnCount(); i++) b.append(" ").append(c.getString(i));
                System.out.println(b);
            }
            c.close();
        }
    }
}
