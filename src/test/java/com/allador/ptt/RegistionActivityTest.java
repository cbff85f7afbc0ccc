/*
 * Drives the registration form through its field checks, then through one successful sign-up and
 * one duplicate sign-up against the running server. A second test checks that tapping register
 * returns quickly when the HTTP port accepts a connection but never replies. Each test builds its
 * own device and server, and the @After stops whichever of them exists.
 */
package com.allador.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allador.host.Device;
import com.allador.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import pttserver.PttServer;

/** Registering from the login screen: the form's checks, the account on the server, a name taken. */
@RunWith(RobolectricTestRunner.class)
public class RegistionActivityTest {

    /**
     * Fields rather than locals so that tearDown can stop them; either may still be null if a test
     * failed early.
     */
    private Device device;
    private PttServer server;

    @After
    public void tearDown() {
        PttTestSupport.shutdown(device, server);
    }

    @Test
    public void formIsCheckedThenTheAccountIsMadeOnce() throws Exception {
        server = PttTestSupport.server();
        device = PttTestSupport.toLogin();
        device.step("click:registration");
        device.settle();
        assertTrue(device.current() instanceof RegistionActivity);

        // each fault gives its toast and sends nothing: the same name is still free afterwards
        register("bob", "", "", "Bob", R.string.ptt_registion_toast_password);
        register("bob", "pw", "pq", "Bob", R.string.ptt_registion_toast_pwd_different);
        register("bob", "pw", "pw", "", R.string.ptt_registion_toast_nickname);
        // Only this call passes every check; the next line asserts that it returns to the login
        // screen.
        register("bob", "pw", "pw", "Bob", R.string.ptt_registion_toast_success);
        assertTrue(device.current() instanceof LoginActivity);

        // the account logs in; the same name again is refused
        device.step("click:registration");
        device.settle();
        // "bob" now exists on the server, so this attempt is refused even though its nickname
        // differs, and the form stays open.
        register("bob", "pw", "pw", "Bobby", R.string.ptt_registion_toast_fail);
        assertTrue(device.current() instanceof RegistionActivity);
        device.step("back");
        device.settle();
        PttTestSupport.logIn(device, "bob", "pw");
        // Confirms that the server itself saw the login, not only the app's screen change.
        assertTrue(server.isOnline("bob@ekey"));
    }

    @Test
    public void theFormDoesNotWaitForTheServer() throws Exception {
        // No PttServer is started in this test, so tearDown gets a null server and only stops the
        // service.
        try (ServerSocket slow = new ServerSocket(8010)) { // takes the request, never answers
            device = PttTestSupport.toLogin();
            device.step("click:registration");
            device.settle();
            for (String field : new String[] {"regis_username=bob", "regis_password=pw", "regis_password_agin=pw", "regis_nickname=Bob"}) {
                device.step("type:" + field);
            }
            long start = System.nanoTime();
            device.step("click:regis_button");
            // 2,000,000,000 ns is 2 s: the tap must return before the unanswered request could,
            // which shows the request is not made on the step's thread.
            assertTrue(System.nanoTime() - start < 2000000000L);
        }
    }

    /**
     * Types all four fields and taps register, waits up to 3 s for the expected toast, then
     * asserts on it.
     */
    private void register(String name, String pwd, String again, String nickname, int toast) {
        device.step("type:regis_username=" + name);
        device.step("type:regis_password=" + pwd);
        device.step("type:regis_password_agin=" + again);
        device.step("type:regis_nickname=" + nickname);
        device.step("click:regis_button");
        // The wait's result is ignored on purpose; the assertEquals below reports the toast that
        // actually appeared.
        PttTestSupport.waitUntil(device, 3000, () -> device.app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(device.app.getString(toast), ShadowToast.getTextOfLatestToast());
    }
}
