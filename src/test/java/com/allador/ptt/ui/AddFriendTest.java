/*
 * Logs the app in as alice while the other accounts stay online as peer clients, then checks the
 * friend-request flow in both directions. In one direction the app searches, sends a request and
 * shows the peers' answers in the contact list. In the other a peer sends a request, which opens a
 * screen whose two buttons send an answer. start() waits for the initial list load, and search()
 * waits for the search answer, so later checks don't race those requests.
 */
package com.allador.ptt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pttserver.PttServer;

/** Adding a friend: the search, the request and its answer, and answering another's request. */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    private Device device;
    private PttServer server;
    /**
     * Closed in tearDown before the device and server stop, so no peer outlives the server.
     */
    private final List<PeerClient> peers = new ArrayList<PeerClient>();

    @After
    public void tearDown() throws IOException {
        for (PeerClient p : peers) {
            p.close();
        }
        PttTestSupport.shutdown(device, server);
    }

    /** The server with alice and the others online as peers; the app logs in as alice and loads her (empty) list. */
    private ListView start(String... others) throws IOException {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        for (String name : others) {
            PttTestSupport.account(name, "pw");
            // Each other user is logged in as a peer so that the server has someone to deliver
            // requests to.
            peers.add(new PeerClient(name, "pw"));
        }
        device = PttTestSupport.toLogin();
        ListView list = (ListView) PttTestSupport.logIn(device, "alice", "pw1").findViewById(R.id.member_listview);
        // A null contactRequest means the friend-list request has finished; without this wait,
        // rows from the first load could appear during the later checks.
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> ((MemberListAdapter) list.getAdapter()).fragment.contactRequest == null));
        return list;
    }

    /** Types key in the search and waits for the answer; the hint over the results. */
    private TextView search(String key) {
        AddActivity add = (AddActivity) device.current();
        device.step("type:search_input=" + key);
        // A null searchRequest means the answer has arrived and the hint is set.
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> add.searchRequest == null));
        return add.searchHint;
    }

    private String add() {
        device.step("click:add_to_friend");
        device.settle();
        // The result of the add shows only as a toast, so the latest toast is returned after
        // settling.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String prompt(ListView list, int row) {
        View v = list.getChildAt(row).findViewById(R.id.member_prompt);
        // A hidden prompt reads as "", so an empty string means the row shows no prompt.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void searchThenAddSendsTheRequestOnlyToAnotherNotYetFriendAndTheAnswersShow() throws Exception {
        ListView list = start("bob", "carol");
        PeerClient bob = peers.get(0), carol = peers.get(1);
        device.step("menu:action_add");
        device.settle();

        TextView hint = search("nobody");
        // An unknown name gives the "no such person" hint, shown in red.
        assertEquals(device.app.getString(R.string.ptt_addcontact_nothispersion), hint.getText().toString());
        assertEquals(Color.RED, hint.getCurrentTextColor());
        search("alice");
        // The app refuses to add its own user, with a toast.
        assertEquals(device.app.getString(R.string.ptt_addfriends_addself_error), add());
        search("bob");
        assertEquals(device.app.getString(R.string.ptt_addfriends_send_success), add());
        // Bob's 122 carries his id, alice's id and her name as its tokens.
        assertEquals("[bob@ekey, alice@ekey, alice]", bob.expect(122).tokens.toString());
        // A second add to bob, while the request is pending, is refused as already a friend.
        assertEquals(device.app.getString(R.string.ptt_addfriends_is_yourfriend), add());
        search("carol");
        add();
        carol.expect(122);

        device.step("back");
        // Back on the list, the two pending requests (bob and carol) are its only rows.
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> list.getChildCount() == 2));
        // Row 0 is bob, whose request waits for him to answer.
        assertEquals(device.app.getString(R.string.ptt_addfriends_wait_other_sure), prompt(list, 0));
        bob.send(124, 0, bob.id, "alice@ekey"); // bob accepts
        carol.send(124, 1, carol.id, "alice@ekey"); // carol refuses
        // Carol's refusal removes her row, and bob's acceptance clears his prompt.
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> list.getChildCount() == 1 && prompt(list, 0).isEmpty()));
        assertEquals("bob", ((TextView) list.getChildAt(0).findViewById(R.id.member_name)).getText().toString());
    }

    @Test
    public void anotherOnesRequestOpensItsScreenWhereRejectOrAcceptAnswers() throws Exception {
        ListView list = start("carol", "dave");
        PeerClient carol = peers.get(0), dave = peers.get(1);

        // A 120 from carol reaches the app as a request and opens the request screen by itself.
        carol.send(120, 0, carol.id, "alice@ekey");
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> device.current() instanceof AddFriendActivity));
        device.step("click:firends_reject");
        device.settle();
        // Rejecting sends a 126 whose result is 1; accepting, below, sends one with result 0.
        assertEquals(1, carol.expect(126).result);

        dave.send(120, 0, dave.id, "alice@ekey");
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> device.current() instanceof AddFriendActivity));
        assertEquals("dave", ((TextView) device.current().findViewById(R.id.firends_text_name)).getText().toString());
        device.step("click:firends_accept");
        device.settle();
        assertEquals(0, dave.expect(126).result);
        // Accepting also adds dave to alice's list, with no pending prompt.
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> list.getChildCount() == 1));
        assertEquals("dave", ((TextView) list.getChildAt(0).findViewById(R.id.member_name)).getText().toString());
        assertEquals("", prompt(list, 0));
    }
}
