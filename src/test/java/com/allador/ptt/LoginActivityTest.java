/*
 * Tests the PTT login screen reached from the settings' PTT row. Each test starts a local server
 * with PttTestSupport.server, adds an account, reaches LoginActivity with `toLogin`, and drives
 * the form. Results are read from `server.isOnline` with the full id name@ekey, the
 * "loginactivity" preferences, toasts, and notification 10. `waitUntil` is asserted true, so a
 * condition not met within the given milliseconds fails the test. `tearDown` hands both fields to
 * `shutdown` even when a test never started a server and `server` is still null.
 */
package com.allador.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.allador.host.Device;
import com.allador.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pttserver.PttServer;

/** Logging in from the settings' PTT row: the handshake, its failures, and the kept name, password and login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Fields rather than locals so that `tearDown` can reach them after a failed assertion.
     */
    private Device device;
    private PttServer server;

    @After
    public void tearDown() {
        PttTestSupport.shutdown(device, server);
    }

    @Test
    public void nameAndPasswordLogInAndOpenTheTwoPages() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        assertTrue(device.current() instanceof LoginActivity);

        // `logIn` returns the PTT main activity once the login is through.
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");

        assertTrue(server.isOnline("alice@ekey"));
        assertEquals(2, main.pager.getAdapter().getCount());
        assertEquals(device.app.getString(R.string.loginmanager_notifi_tickertext_connect),
                shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10).tickerText);
        SharedPreferences prefs = device.app.getSharedPreferences("loginactivity", Context.MODE_PRIVATE);
        assertEquals("alice", prefs.getString("loginName", ""));
        assertEquals("pw1", prefs.getString("loginPwd", ""));
    }

    @Test
    public void anUnkeptPasswordIsNotStoredAndTheNameComesBack() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        // Keep-password starts checked, so this click turns it off. The login still succeeds, but
        // the stored password stays empty.
        device.step("click:keepPwd");
        PttTestSupport.logIn(device, "alice", "pw1");
        assertEquals("", device.app.getSharedPreferences("loginactivity", Context.MODE_PRIVATE).getString("loginPwd", ""));

        // After exiting PTT, the row reopens login with the name filled in. The "alice|" form
        // shows the name joined to an empty password.
        device.step("menu:action_exitptt");
        device.step("dialog:positive");
        device.settle();
        device.step("click:attention_sina");
        device.settle();
        LoginActivity login = (LoginActivity) device.current();
        assertEquals("alice|", login.usernameView.getText() + "|" + login.passwordView.getText());
        assertFalse(login.keepPwdBox.isChecked());
    }

    @Test
    public void emptyFieldDoesNothingAndWrongPasswordIsRefused() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        LoginActivity login = (LoginActivity) device.current();

        device.step("type:login_username=alice");
        // With the password field empty, clicking login opens no dialog and leaves the button
        // enabled.
        device.step("click:login");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(login.loginButton.isEnabled());

        device.step("type:login_password=nope");
        // A wrong password brings the refusal toast within 8 s. The button is enabled again, the
        // user is not online, and the same LoginActivity stays current.
        device.step("click:login");
        assertTrue(PttTestSupport.waitUntil(device, 8000, () -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(device.app.getString(R.string.ptt_login_fail_pwd_error), ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());
        assertFalse(server.isOnline("alice@ekey"));
        assertTrue(device.current() == login);
    }

    @Test
    public void keptLoginLogsInWhenTheNetworkComesUp() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        device.step("menu:action_exitptt");
        device.step("dialog:positive");
        device.settle();

        // offline, the login screen opens with the kept name and password and waits
        device.network(0);
        device.step("click:attention_sina");
        device.settle();
        LoginActivity login = (LoginActivity) device.current();
        assertEquals(device.app.getString(R.string.ptt_netlistener_disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals("alice", login.usernameView.getText().toString());
        assertEquals("pw1", login.passwordView.getText().toString());
        assertTrue(login.keepPwdBox.isChecked() && login.keepLoginBox.isChecked());
        assertFalse(login.loginButton.isEnabled());

        device.network(1);
        assertTrue(PttTestSupport.waitUntil(device, 10000, () -> device.current() instanceof PTTMainActivity));
        assertTrue(server.isOnline("alice@ekey"));
    }

    @Test
    public void withTheServerDownTheRetriesEndInTheTimeoutToast() {
        // No server is started here, so every send goes unanswered.
        device = PttTestSupport.toLogin();
        LoginActivity login = (LoginActivity) device.current();
        device.step("type:login_username=alice");
        device.step("type:login_password=pw1");
        device.step("click:login");
        // LoginManager's check timer resends every 2 s and gives up after 20 resends
        assertTrue(PttTestSupport.waitUntil(device, 60000, () -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(device.app.getString(R.string.ptt_login_timeout), ShadowToast.getTextOfLatestToast());
        assertTrue(login.loginButton.isEnabled());
    }
}
