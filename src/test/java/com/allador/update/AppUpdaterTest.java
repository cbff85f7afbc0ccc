/*
 * Runs the app's update check against a local PttServer that serves ver.json and ekey.apk from a
 * temporary folder. Each check test writes the version file, sets Wi-Fi on the Device and opens
 * SettingActivity, whose check runs about two seconds after it shows. The dialogs, toasts and
 * progress it leaves are read through Robolectric's shadows. The download test instead calls
 * AppUpdater.startUpdate directly and breaks the download one way at a time: storage unmounted,
 * storage full, server gone, and malformed HTTP replies from a raw socket on port 80.
 */
package com.allador.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;

import com.allador.host.Device;
import com.allador.main.MainActivity;
import com.allador.main.R;
import com.allador.main.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Set;

import pttserver.PttServer;

/** The update check SettingActivity runs on Wi-Fi, against the stand-in update server on port 80. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private PttServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick free UDP and HTTP ports; the update files come from the
        // rule's temporary folder, which is new for each test.
        server = PttServer.start("--udp-port", "0", "--http-port", "0", "--update-dir", dir.getRoot().getPath());
        // Only the update port is fixed, at 80, where the app fetches; the raw socket in the last
        // test takes the same port once the server stops.
        assertEquals(80, server.updatePort());
        // Text bytes, so the fetch succeeds but the file cannot pass as an APK signed like the
        // app.
        Files.write(dir.newFile("ekey.apk").toPath(), "not an APK".getBytes());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A one-entry JSON array with verCode as a string, so a value such as "x" reaches the app
     * unreadable; the tests show "2" counts as newer and "1" does not.
     */
    private void versionFile(String verCode) throws Exception {
        Files.write(new File(dir.getRoot(), "ver.json").toPath(), ("[{\"verCode\":\"" + verCode + "\",\"verName\":\"1.1\"}]").getBytes());
    }

    /** Opens the settings (through the guide on a first run) and lets the 2 s check run. */
    private static Activity openSettings(Device device) {
        // A launch that lands on MainActivity is paged past with two swipes; any other landing
        // must already be SettingActivity, or the assert below fails.
        if (device.launch() instanceof MainActivity) {
            for (int i = 0; i < 2; i++) {
                device.step("swipe");
                device.settle();
            }
        }
        assertTrue(device.current() instanceof SettingActivity);
        // 2500 ms covers the 2 s delay before the check, with 500 ms to spare for the server's
        // answer.
        device.waitFor(2500);
        return device.current();
    }

    @Test
    public void newerVersionOnWifiDownloadsAndRefusesApkNotSignedAsTheApp() throws Exception {
        versionFile("2");
        Device device = new Device();
        device.wifi(1);
        Activity settings = openSettings(device);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(settings.getString(R.string.main_update_title), shadowOf(prompt).getTitle());

        device.step("dialog:positive");
        String failed = settings.getString(R.string.update_failed);
        // The download runs off the main thread, so this polls up to 50 × 100 ms, 5 s in all, for
        // the failure toast.
        for (int i = 0; i < 50 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            device.waitFor(100);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown in this test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d instanceof ProgressDialog ? (ProgressDialog) d : progress;
        }
        assertFalse(progress.isShowing());
        // Fetched, refused by the signature check and deleted; nothing handed to the installer.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "newekey.apk").exists());
        // handedOut collects intents that no app class handles, so an empty list means no install
        // intent left the app.
        assertTrue(device.handedOut.isEmpty());
    }

    @Test
    public void nothingShowsWhenNotNewerUnreadableOffWifiOrUnanswered() throws Exception {
        Device device = new Device();
        device.wifi(1);
        // Wi-Fi stays on for the first two cases, so only the version decides: "1" is not newer
        // and "x" cannot be read.
        versionFile("1");
        openSettings(device);
        assertNull(ShadowDialog.getLatestDialog());
        versionFile("x");
        openSettings(device);
        assertNull(ShadowDialog.getLatestDialog());

        versionFile("2");
        // The version is newer, but with Wi-Fi off the check shows nothing.
        device.wifi(0);
        openSettings(device);
        assertNull(ShadowDialog.getLatestDialog());
        device.wifi(1);
        // Wi-Fi is on and the version newer, but no server answers.
        server.stop();
        openSettings(device);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Starts a download that fails: the progress closes, the toast says why, and the thread ends. */
    private static void failsWith(Device device, AppUpdater updater, int message) throws Exception {
        // Threads alive before the start are recorded, so only download threads started by this
        // call are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        updater.startUpdate();
        String text = device.app.getString(message);
        for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            device.waitFor(100);
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps the next call from matching this call's stale text.
        ShadowToast.reset();
        assertFalse(updater.progressDialog.isShowing());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ApkDownloadThread && !before.contains(t)) {
                // Each new ApkDownloadThread gets up to 5 s to end after the failure.
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }

    @Test
    public void failedDownloadClosesProgressAndSaysWhy() throws Exception {
        Device device = new Device();
        // The updater is built on the settings screen and its download started directly, with no
        // Wi-Fi set.
        AppUpdater updater = new AppUpdater(openSettings(device));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        failsWith(device, updater, R.string.update_no_sdcard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count 100, free blocks 100 and available blocks 0, so no room is
        // available for the 3 << 20 = 3,145,728-byte file written below.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 0);
        Files.write(new File(dir.getRoot(), "ekey.apk").toPath(), new byte[3 << 20]);
        failsWith(device, updater, R.string.update_sdcard_full);

        server.stop();
        failsWith(device, updater, R.string.update_failed);
        // With the server stopped, port 80 is free for a socket that gives canned HTTP replies.
        try (ServerSocket s = new ServerSocket(80)) {
            // Cut short of its length, of unknown length, and a redirect with no Location.
            for (String reply : new String[] {"200 OK\r\nContent-Length: 100\r\n\r\nshort",
                    "200 OK\r\nConnection: close\r\n\r\nno length", "301 Moved\r\nContent-Length: 0\r\n\r\n"}) {
                // Each thread accepts one connection, reads the request in one go and writes its
                // reply, so each failsWith call meets exactly one bad answer.
                new Thread(() -> {
                    try (Socket c = s.accept()) {
                        c.getInputStream().read(new byte[4096]);
                        c.getOutputStream().write(("HTTP/1.1 " + reply).getBytes());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }).start();
                failsWith(device, updater, R.string.update_failed);
            }
        }
    }
}
