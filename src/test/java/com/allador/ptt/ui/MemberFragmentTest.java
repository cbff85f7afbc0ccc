/*
 * Sets up friendships between peer clients before the app logs in as alice, then checks her
 * contact list. It checks the order by initial with section headers, the presence icons, the
 * prompts for pending requests, and that nothing remains when another user logs in. A second test
 * deletes friends from the app and has a friend delete alice. A third checks that a password with
 * an ampersand still loads the list. peer() and befriend() must run after the server has started,
 * and befriend() waits for each reply so that the exchanges never overlap.
 */
package com.allador.ptt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.PeerClient;
import com.allador.ptt.PttTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import pttserver.PttServer;

/** The contacts page: the friend list from the server, sorted with sections, presence and prompts; deleting friends both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MemberFragmentTest {

    private Device device;
    private PttServer server;
    /**
     * Every peer still open here is closed in tearDown; a test removes a peer from this list when
     * it closes that peer itself.
     */
    private final List<PeerClient> peers = new ArrayList<PeerClient>();

    @After
    public void tearDown() throws IOException {
        for (PeerClient p : peers) {
            p.close();
        }
        PttTestSupport.shutdown(device, server);
    }

    /** Another phone, logged in as a new account name with that nickname. */
    private PeerClient peer(String name, String nickname) throws IOException {
        // The nickname is encoded because it may be non-ASCII (张伟); the name and the fixed
        // password are sent as they are.
        new URL("http://127.0.0.1:8010/ptt/addUser?u_id=" + name + "&u_name=" + URLEncoder.encode(nickname, "UTF-8")
                + "&u_pwd=pw&ui_cid=ekey&ui_dgid=10").openStream().close();
        PeerClient p = new PeerClient(name, "pw");
        peers.add(p);
        return p;
    }

    /** Each asks alice (on a peer before the app logs in as her), who accepts. */
    private static void befriend(PeerClient alice, PeerClient... others) throws IOException {
        // For each peer: it sends 120 to alice, alice receives 122 and answers 124 with accept,
        // then receives 125. Each expect waits for its message before the next step begins.
        for (PeerClient p : others) {
            p.send(120, 0, p.id, alice.id);
            alice.expect(122);
            alice.send(124, 0, alice.id, p.id);
            alice.expect(125);
        }
    }

    private static String text(View row, int id) {
        View v = row.findViewById(id);
        // A hidden view reads as "", as in AddFriendTest's prompt().
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private static int icon(View row) {
        // Compares the drawable's source resource id, so the check does not depend on the image's
        // pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.member_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void friendsAreSortedByInitialWithPresenceAndPendingPrompts() throws Exception {
        server = PttTestSupport.server();
        PeerClient alice = peer("alice", "alice"), bob = peer("bob", "bob"), carol = peer("carol", "carol"),
                dave = peer("dave", "dave"), erin = peer("erin", "erin"), zhang = peer("zhang", "张伟");
        befriend(alice, zhang, bob, carol);
        dave.send(120, 0, dave.id, alice.id); // dave asks, alice has not answered
        alice.expect(122);
        alice.send(120, 0, alice.id, erin.id); // alice asks, erin has not answered
        erin.expect(122);
        // Removed from peers before closing, so tearDown does not close them a second time.
        peers.remove(alice);
        peers.remove(zhang);
        alice.close();
        zhang.close(); // offline
        carol.send(32, 0, carol.id, "1", "65535", dave.id); // carol and dave talk: busy
        // Waiting for 42 ensures the talk is set up before the app logs in and reads presence.
        carol.expect(42);

        device = PttTestSupport.toLogin();
        // The login is typed by hand instead of using logIn(), since the request screen opens on
        // top and logIn() would wait for the main screen to be current.
        device.step("type:login_username=alice");
        device.step("type:login_password=pw");
        device.step("click:login");
        // dave's request waits for alice: its screen opens over the contacts page
        assertTrue(PttTestSupport.waitUntil(device, 5000, () -> device.current() instanceof AddFriendActivity));
        assertEquals("dave@ekey", ((AddFriendActivity) device.current()).friendId);
        device.step("back");
        device.settle();
        ListView list = (ListView) device.current().findViewById(R.id.member_listview);
        // Five rows: bob, carol, dave, erin and zhang; alice is not in her own list.
        assertTrue(PttTestSupport.waitUntil(device, 5000, () -> list.getChildCount() == 5));

        String[][] rows = {
            {"B", "bob", ""}, {"C", "carol", ""}, {"D", "dave", device.app.getString(R.string.ptt_addfriends_wait_self_sure)},
            {"E", "erin", device.app.getString(R.string.ptt_addfriends_wait_other_sure)}, {"Z", "张伟", ""}};
        // In row order: bob and erin are online, carol and dave are talking, zhang is closed.
        int[] icons = {R.drawable.people_hl, R.drawable.people_busy, R.drawable.people_busy, R.drawable.people_hl, R.drawable.people};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.catalog));
            assertEquals(rows[i][1], text(row, R.id.member_name));
            assertEquals(rows[i][2], text(row, R.id.member_prompt));
            // The row's name is the failure message, so a wrong icon shows which row it was.
            assertEquals(rows[i][1], icons[i], icon(row));
        }

        // alice exits and frank, who has no friend, logs in: nothing of alice's list stays
        PttTestSupport.account("frank", "pw");
        device.step("menu:action_exitptt");
        device.step("dialog:positive");
        device.settle();
        // After the exit the same tap as in toLogin() brings the login screen back.
        device.step("click:attention_sina");
        device.settle();
        ListView franks = (ListView) PttTestSupport.logIn(device, "frank", "pw").findViewById(R.id.member_listview);
        // Passes only if no row appears within 1.5 s.
        assertFalse(PttTestSupport.waitUntil(device, 1500, () -> franks.getChildCount() > 0));
    }

    @Test
    public void selectedFriendsAreDeletedAndAFriendWhoDeletesIsDropped() throws Exception {
        server = PttTestSupport.server();
        PeerClient alice = peer("alice", "alice"), bob = peer("bob", "bob"), carol = peer("carol", "carol"), dave = peer("dave", "dave");
        befriend(alice, bob, carol, dave);
        peers.remove(alice);
        alice.close();
        device = PttTestSupport.toLogin();
        ListView list = (ListView) PttTestSupport.logIn(device, "alice", "pw").findViewById(R.id.member_listview);
        assertTrue(PttTestSupport.waitUntil(device, 5000, () -> list.getChildCount() == 3));

        // A long press on bob starts the selection, and a tap on row 2 adds dave.
        device.step("longitem:member_listview:0"); // bob
        device.step("item:member_listview:2"); // and dave
        device.step("click:action_delete");
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> list.getChildCount() == 1));
        assertEquals("carol", text(list.getChildAt(0), R.id.member_name));
        // Token 1 of the 130 that bob receives is alice's id.
        assertEquals("alice@ekey", bob.expect(130).tokens.get(1));
        dave.expect(130);

        carol.send(128, 0, carol.id, "alice@ekey"); // carol deletes alice
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> list.getChildCount() == 0));
    }

    @Test
    public void aPasswordWithAnAmpersandStillGetsTheFriendList() throws Exception {
        server = PttTestSupport.server();
        // The server gets the encoded form in the URL, while the peer client and the app use the
        // raw "pw&1".
        PttTestSupport.account("alice", URLEncoder.encode("pw&1", "UTF-8"));
        PeerClient alice = new PeerClient("alice", "pw&1");
        befriend(alice, peer("bob", "bob"));
        alice.close();
        device = PttTestSupport.toLogin();
        ListView list = (ListView) PttTestSupport.logIn(device, "alice", "pw&1").findViewById(R.id.member_listview);
        // One row, bob, means the friend-list request was sent with this password and got an
        // answer.
        assertTrue(PttTestSupport.waitUntil(device, 5000, () -> list.getChildCount() == 1));
    }
}
