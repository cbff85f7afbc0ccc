/*
 * Gathers the steps the PTT tests repeat: starting the server on fixed ports, creating accounts
 * through its HTTP interface, walking a new device to the login screen and logging in, polling for
 * a condition, and stopping everything afterwards. account() always posts to port 8010, so it only
 * works after server() has started with its default HTTP port. Tests call server() before
 * account(), and toLogin() before logIn(). shutdown() accepts a null device or server, so an
 * @After can run even when a test failed before creating them.
 */
package com.allador.ptt;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.allador.host.Device;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pttserver.PttServer;

/** Shared steps of the PTT tests: the stand-in server on the client's ports, accounts, and a client logged in through the app's screens. */
public final class PttTestSupport {

    /**
     * Private: the class only holds static helpers.
     */
    private PttTestSupport() {
    }

    /** The stand-in server on the ports the client uses (UDP 20000, HTTP 8010), without the update server; more PttServer options may follow. */
    public static PttServer server(String... options) throws IOException {
        // The caller's options are appended after these fixed arguments; an update port of 0
        // leaves the update server off.
        List<String> args = new ArrayList<String>(Arrays.asList("--udp-port", "20000", "--http-port", "8010", "--update-port", "0"));
        args.addAll(Arrays.asList(options));
        return PttServer.start(args.toArray(new String[0]));
    }

    /** Makes the account name@ekey (nickname = name) on the running server, through its HTTP interface. */
    public static void account(String name, String password) throws IOException {
        // The values go into the query unencoded, so a password holding & or = must be encoded by
        // the caller, as MemberFragmentTest does for "pw&1"; the stream is closed unread, since
        // only the request matters.
        new URL("http://127.0.0.1:8010/ptt/addUser?u_id=" + name + "&u_name=" + name + "&u_pwd=" + password
                + "&ui_cid=ekey&ui_dgid=10").openStream().close();
    }

    /** A new phone: taps the icon, turns the guide's two pages and taps the settings' PTT row; the login screen shows. */
    public static Device toLogin() {
        Device device = new Device();
        device.launch();
        // Each step is followed by settle() so that the next step acts on the screen the previous
        // one opened.
        device.step("swipe");
        device.settle();
        device.step("swipe");
        device.settle();
        device.step("click:attention_sina");
        device.settle();
        return device;
    }

    /** Types name and password on the login screen, taps "log in" and waits (10 s at most) for the PTT main screen. */
    public static PTTMainActivity logIn(Device device, String name, String password) {
        device.step("type:login_username=" + name);
        device.step("type:login_password=" + password);
        device.step("click:login");
        // Polls instead of settling, because the login answer comes back from the server over the
        // network.
        assertTrue("logged in", waitUntil(device, 10000, () -> device.current() instanceof PTTMainActivity));
        return (PTTMainActivity) device.current();
    }

    /** Lets time pass on the phone until cond holds or ms have gone; tells whether it holds. */
    public static boolean waitUntil(Device device, long ms, BooleanSupplier cond) {
        // The deadline uses nanoTime, which is monotonic; 10000 ms becomes 10,000,000,000 ns.
        long end = System.nanoTime() + ms * 1000000L;
        // The condition is tested before the deadline, so a condition that is already true returns
        // true even when ms is 0, and false comes only from a failed test made after the deadline.
        while (!cond.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            // Each 100 ms step lets the phone's time and queued work advance, so a 3000 ms wait
            // makes about 30 checks.
            device.waitFor(100);
        }
        return true;
    }

    /** Stops the PTT service if it runs (its socket and threads go with it), then the server. */
    public static void shutdown(Device device, PttServer server) {
        // The service stops first so its socket closes while the server is still up; a service
        // that never started is skipped.
        if (device != null && device.service(PTTService.class) != null) {
            device.app.stopService(new Intent(device.app, PTTService.class));
            device.settle();
        }
        if (server != null) {
            server.stop();
        }
    }
}
