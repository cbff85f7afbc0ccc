/*
 * Tests how PTTService keeps a session against a local PttServer. The server is started with
 * optional arguments for heartbeat interval, timeout and bind address. `network` and `wifi` on
 * Device switch connectivity, and the service's getState and getLoginState, the main_state text
 * and notification 10 are read afterwards. Some tests go straight to the UDP socket, the service's
 * startConnect, the app's message table or StatusReporter. `tearDown` stops both device and
 * server.
 */
package com.allador.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.net.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;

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
        // Five seconds is longer than the 3 s timeout, so the session survives only if heartbeats
        // are answered. Login state 4 is the same value the full login reaches later.
        device.waitFor(5000);
        assertTrue(server.isOnline("alice@ekey"));
        assertEquals(4, device.service(PTTService.class).getLoginState());
    }

    @Test
    public void lostNetworkShowsAndItsReturnLogsInAgain() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");
        PTTService service = device.service(PTTService.class);
        TextView state = (TextView) main.findViewById(R.id.main_state);

        // Losing the network alone gives state 1 and the "recovering" text, while the session is
        // still held.
        device.network(0);
        assertEquals(1, service.getState());
        assertEquals(device.app.getString(R.string.ptt_net_is_recovery), state.getText().toString());

        // meanwhile the server restarts and forgets the session: the heartbeat on return is told to log in again
        server.stop();
        server = PttTestSupport.server();
        // The replacement server needs the account added again before the heartbeat's forced
        // re-login can succeed.
        PttTestSupport.account("alice", "pw1");
        device.network(1);
        String online = device.app.getString(R.string.ptt_talk_idle_state);
        assertTrue(PttTestSupport.waitUntil(device, 8000, () -> server.isOnline("alice@ekey") && online.equals(state.getText().toString())));

        // both radios off: offline at once; back on: a full login
        ((WifiManager) device.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi off too, login state drops to 0 at once, and the text and notification show
        // the disconnect.
        device.network(0);
        assertEquals(0, service.getLoginState());
        assertEquals(device.app.getString(R.string.ptt_net_is_close), state.getText().toString());
        assertEquals(device.app.getString(R.string.loginmanager_notifi_tickertext_disconnect), notification().tickerText);
        device.network(1);
        assertTrue(PttTestSupport.waitUntil(device, 8000, () -> service.getLoginState() == 4 && online.equals(state.getText().toString())));
        assertEquals(device.app.getString(R.string.loginmanager_notifi_tickertext_connect), notification().tickerText);
    }

    @Test
    public void phoneWithoutMobileRadioLogsIn() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        // a Wi-Fi-only phone: the system has no mobile network info at all
        shadowOf((ConnectivityManager) device.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        device.wifi(1);
        // The broadcast makes the app re-read connectivity with the mobile entry missing before
        // the login.
        device.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PttTestSupport.logIn(device, "alice", "pw1");
        assertTrue(server.isOnline("alice@ekey"));
    }

    @Test
    public void portInUseStillLogsIn() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        // another program holds the client's UDP port (20001 here) when the service starts
        try (DatagramSocket taken = new DatagramSocket(20001)) {
            device = PttTestSupport.toLogin();
            PttTestSupport.logIn(device, "alice", "pw1");
            assertTrue(server.isOnline("alice@ekey"));
        }
    }

    @Test
    public void loginResolvesTheSetServerHost() throws Exception {
        // the server on another address of this machine
        server = PttTestSupport.server("--bind", "127.0.0.2");
        // Adds the account through the server's HTTP add-user call at the bound address.
        new URL("http://127.0.0.2:8010/ptt/addUser?u_id=alice&u_name=alice&u_pwd=pw1&ui_cid=ekey&ui_dgid=10").openStream().close();
        device = PttTestSupport.toLogin();
        // Sets the id, password and host statics by hand and calls startConnect, bypassing the
        // login form.
        AppConfig.userId = "alice@ekey";
        AppConfig.password = "pw1";
        UdpConn.serverHost = "127.0.0.2";
        device.service(PTTService.class).startConnect();
        assertTrue(PttTestSupport.waitUntil(device, 8000, () -> server.isOnline("alice@ekey")));
        // Reached only if the assertion passed, this puts the static host back for later tests.
        UdpConn.serverHost = "ptt2.example";
    }

    @Test
    public void lastTokenWithoutNulAndEmptyTokenAreRead() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        // a message (104) to alice from bob: an empty token before the text, and no NUL after it
        byte[] sms = ("h\0alice@ekey\0" + "7\0bob@ekey\0\0hello").getBytes();
        // Sent from a fresh socket on loopback to the client's port 20001, as if the server had
        // relayed it.
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(sms, sms.length, InetAddress.getLoopbackAddress(), 20001));
        }
        device.waitFor(1000);
        // Reads the newest row of t_user_message. If the table is empty, `text` stays null and the
        // assertion fails.
        Cursor c = PttApplication.getInstance().dataCache.helper.getReadableDatabase().query("t_user_message", new String[] {"msg_content"}, null, null, null, null, null);
        String text = c.moveToLast() ? c.getString(0) : null;
        c.close();
        assertEquals("hello", text);
    }

    @Test
    public void statusViewShowsTheReportedValues() {
        StatusReporter.addProvider("level", () -> "3");
        StatusReporter.statusView = new TextView(RuntimeEnvironment.getApplication());
        StatusReporter.refreshStatus();
        // Idling the main looper runs whatever refreshStatus queued on it before the view's text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StatusReporter.statusView.getText().toString().contains("level = 3"));
    }

    /**
     * Notification id 10, the one the login tests check.
     */
    private android.app.Notification notification() {
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
    }
}
