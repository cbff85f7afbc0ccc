package com.allador.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pttserver.PttServer;

/** Staying connected: heartbeats both ways, and the network going and coming back. */
@RunWith(RobolectricTestRunner.class)
public class PTTServiceTest {

    private Device device;
    private PttServer server;

    @After
    public void tearDown() {
        PttTestSupport.shutdown(device, server);
    }

    @Test
    public void answeredHeartbeatsKeepTheSession() throws Exception {
        // the server beats every second and drops a session silent for 3 s
        server = PttTestSupport.server("--heartbeat", "1", "--timeout", "3");
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        device.waitFor(5000);
        assertTrue(server.isOnline("alice@ekey"));
        assertEquals(4, device.service(PTTService.class).getMemberCount());
    }

    @Test
    public void lostNetworkShowsAndItsReturnLogsInAgain() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");
        PTTService service = device.service(PTTService.class);
        TextView state = (TextView) main.findViewById(R.id.main_state);

        device.network(0);
        assertEquals(1, service.getState());
        assertEquals(device.app.getString(R.string.ptt_net_is_recovery), state.getText().toString());

        // meanwhile the server restarts and forgets the session: the heartbeat on return is told to log in again
        server.stop();
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device.network(1);
        String online = device.app.getString(R.string.ptt_talk_idle_state);
        assertTrue(PttTestSupport.waitUntil(device, 8000, () -> server.isOnline("alice@ekey") && online.equals(state.getText().toString())));

        // both radios off: offline at once; back on: a full login
        ((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        device.network(0);
        assertEquals(0, service.getMemberCount());
        assertEquals(device.app.getString(R.string.ptt_net_is_close), state.getText().toString());
        assertEquals(device.app.getString(R.string.loginmanager_notifi_tickertext_disconnect), notification().tickerText);
        device.network(1);
        assertTrue(PttTestSupport.waitUntil(device, 8000, () -> service.getMemberCount() == 4 && online.equals(state.getText().toString())));
        assertEquals(device.app.getString(R.string.loginmanager_notifi_tickertext_connect), notification().tickerText);
    }

    private android.app.Notification notification() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
    }
}
