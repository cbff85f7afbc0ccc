/*
 * Tests leaving the PTT screens after a login through PttTestSupport against a local server.
 * Navigation between SettingActivity and PTTMainActivity goes through the home menu item and the
 * settings' attention_sina row, and the exit menu is confirmed through its dialog. Checks cover
 * session state on the server, the PTTService, notification 10, and receivers still registered
 * after exit. One test switches PttViewPager's static scroll flag off and restores it in finally,
 * because it is shared by every pager.
 */
package com.allador.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.main.SettingActivity;
import com.viewpagerindicator.PttViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pttserver.PttServer;

/** Leaving the walkie-talkie: the settings' PTT row while logged in, and the exit menu's logout. */
@RunWith(RobolectricTestRunner.class)
public class PTTMainActivityTest {

    private Device device;
    private PttServer server;

    @After
    public void tearDown() {
        PttTestSupport.shutdown(device, server);
    }

    @Test
    public void exitLogsOutStopsTheServiceAndTheRowOpensLoginAgain() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");

        // logged in, the settings' PTT row goes straight back to the PTT screen
        shadowOf(main).clickMenuItem(android.R.id.home);
        device.settle();
        assertTrue(device.current() instanceof SettingActivity);
        device.step("click:attention_sina");
        device.settle();
        assertTrue(device.current() == main);

        device.step("menu:action_exitptt");
        device.step("dialog:positive");
        device.settle();
        // After a confirmed exit, the session must drop within 3 s. PTTService stops, notification
        // 10 is cancelled, the settings are shown, and the row then opens login.
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> !server.isOnline("alice@ekey")));
        assertNull(device.service(PTTService.class));
        assertNull(shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10));
        assertTrue(device.current() instanceof SettingActivity);

        device.step("click:attention_sina");
        device.settle();
        assertTrue(device.current() instanceof LoginActivity);
    }

    @Test
    public void withSwipingOffASidewaysDragOnTheListStaysWithTheList() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");
        List<Integer> seen = new ArrayList<Integer>();
        // Records each action the member list receives. Returning false lets the list handle the
        // touch as usual.
        main.findViewById(R.id.member_listview).setOnTouchListener((v, e) -> {
            seen.add(e.getActionMasked());
            return false;
        });
        PttViewPager.mIsScrollable = false;
        try {
            // Restoring the flag in finally keeps swiping on for later tests even if the step
            // throws.
            device.step("swipe");
        } finally {
            PttViewPager.mIsScrollable = true;
        }
        assertEquals(MotionEvent.ACTION_UP, (int) seen.get(seen.size() - 1)); // not taken from it (ACTION_CANCEL)
        // The pager stays on page 0, so the sideways drag did not turn the page.
        assertEquals(0, main.pager.getCurrentItem());
    }

    @Test
    public void aTalkPageBuiltTwiceLeavesNoReceiverOnExit() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching talkingFragment, each executed at once, builds the talk page's
        // view twice before exit.
        fm.beginTransaction().detach(main.talkingFragment).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(main.talkingFragment).commit();
        fm.executePendingTransactions();

        device.step("menu:action_exitptt");
        device.step("dialog:positive");
        device.settle();
        // After exit, no VoiceStateReceiver or TalkStateReceiver may remain among the registered
        // receivers.
        assertTrue(shadowOf(device.app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.broadcastReceiver.getClass().getSimpleName().matches("VoiceStateReceiver|TalkStateReceiver")));
    }
}
