/*
 * Runs whole talk sessions between the app, logged in as alice, and a scripted second client, bob,
 * on a test server that sends a heartbeat every second. friendsOnline must run first: it creates
 * the server and both accounts, makes them friends through a request and its acceptance, logs
 * alice in on the device and waits for bob in her member list. The tests then alternate device
 * steps with bob.send and bob.expect on numbered message types. They read the results back through
 * page(), led() and tonePlayed(). tearDown closes bob before it shuts down the device and the
 * server.
 */
package com.allador.ptt.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.PTTMainActivity;
import com.allador.ptt.PTTService;
import com.allador.ptt.PeerClient;
import com.allador.ptt.PttTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pttserver.PttServer;

/** Talk sessions between the app (alice) and a second phone (bob, driven over UDP), on a server that beats every second. */
@RunWith(RobolectricTestRunner.class)
public class TalkTest {

    private Device device;
    private PttServer server;
    private PeerClient bob;
    private PTTMainActivity main;

    @After
    public void tearDown() throws Exception {
        // bob is still null when a test fails before friendsOnline creates him.
        if (bob != null) {
            bob.close();
        }
        PttTestSupport.shutdown(device, server);
    }

    /** alice and bob are friends, bob is online, alice logs in on the phone and sees him. */
    private void friendsOnline() throws Exception {
        server = PttTestSupport.server("--heartbeat", "1");
        PttTestSupport.account("alice", "pw1");
        PttTestSupport.account("bob", "pw2");
        // alice's own client is used only to send the friend request, and it is closed at the end
        // of the block, before the phone logs in as alice.
        try (PeerClient a = new PeerClient("alice", "pw1")) {
            a.send(120, 0, a.id, "bob@ekey");
            a.expect(121);
        }
        bob = new PeerClient("bob", "pw2");
        bob.send(124, 0, bob.id, "alice@ekey");
        bob.expect(125);
        device = PttTestSupport.toLogin();
        main = PttTestSupport.logIn(device, "alice", "pw1");
        ListView members = (ListView) main.findViewById(R.id.member_listview);
        // Waits up to 5 seconds for bob, her only friend, to be listed. The tests rely on his row
        // being item 0.
        assertTrue(PttTestSupport.waitUntil(device, 5000, () -> members.getCount() == 1));
    }

    /** The status line, the talk page's two texts and whether its button is enabled. */
    private String page() {
        // Joins four values with "|" so that one string comparison checks the whole talk page,
        // e.g. "Online|No talk going on|Tap a contact to start a talk|false" when no talk is going
        // on.
        return text(R.id.main_state) + "|" + text(R.id.talk_text1) + "|" + text(R.id.talk_text2) + "|" + main.findViewById(R.id.talking_button).isEnabled();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int led() {
        // The LED is identified by the drawable resource its background was created from, so it
        // can be compared with R.drawable ids.
        return shadowOf(main.findViewById(R.id.imageView).getBackground()).getCreatedFromResId();
    }

    private boolean tonePlayed() {
        // The tag is the one FragmentPagerAdapter gives the fragment at position 1 of the pager,
        // so this finds the talking page without a reference to it.
        TalkingFragment talk = (TalkingFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        return shadowOf(talk.soundPool).wasResourcePlayed(R.raw.imreceive);
    }

    @Test
    public void inviteTalkListenAndStopFromTheMenu() throws Exception {
        // Every fake microphone frame is the same 320 bytes with values 1 to 50. None of them is
        // zero, so the copy bob receives can be matched byte for byte.
        byte[] mic = new byte[320];
        for (int i = 0; i < mic.length; i++) {
            mic[i] = (byte) (i % 50 + 1);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                System.arraycopy(mic, 0, b, off, n);
                try {
                    Thread.sleep(20); // a frame's time
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
        // The listener is called from the audio thread, so the list is copy-on-write and each
        // buffer is cloned before it can be reused.
        List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        friendsOnline();

        // tap bob: 32 -> 33, bob is invited (34) and joins, alice is told (42); the session outlives two heartbeats
        device.step("item:member_listview:0");
        assertEquals(34, bob.expect(34).type);
        // 2.5 seconds spans two one-second heartbeats, so the session is checked only after the
        // server has beaten twice.
        device.waitFor(2500);
        int talkId = device.service(PTTService.class).getTalkStatus();
        assertNotEquals(65535, talkId);
        assertEquals(talkId, server.talkIdOf("alice@ekey"));
        assertTrue(tonePlayed());
        assertEquals("In a talk with bob|Nobody is talking|Tap the button to talk|true", page());
        assertEquals(R.drawable.talk_room_led_red, led());

        // the button takes the floor (20 -> 21, bob told 26); the microphone's frames reach bob
        device.step("click:talking_button");
        bob.expect(26);
        device.waitFor(500);
        assertEquals("In a talk with bob||You are talking|true", page());
        assertEquals(View.VISIBLE, main.findViewById(R.id.voice).getVisibility()); // the microphone's level
        // Bob's voice packet carries one leading byte before the audio, so bytes 1 to 320 must
        // equal the microphone frame.
        assertArrayEquals(mic, Arrays.copyOfRange(bob.expect(0).data, 1, 321));
        device.step("click:talking_button");
        bob.expect(30);
        device.waitFor(300);
        assertEquals(View.GONE, main.findViewById(R.id.voice).getVisibility());

        // bob takes the floor: alice is told (26) and plays his frames; he releases it (30)
        bob.send(20, 0, bob.id, "" + talkId);
        device.waitFor(500);
        assertEquals("In a talk with bob|bob is talking||false", page());
        // The frame uses the same layout: byte 0 stays 0 and bytes 1 to 320 hold i*7 cut to a
        // byte.
        byte[] frame = new byte[321];
        for (int i = 1; i < frame.length; i++) {
            frame[i] = (byte) (i * 7);
        }
        // Ten frames are sent 20 ms apart, then 300 ms are allowed for playback, before the test
        // looks for a buffer written to the AudioTrack that equals the audio part of the frame.
        for (int i = 0; i < 10; i++) {
            bob.raw(frame);
            device.waitFor(20);
        }
        device.waitFor(300);
        assertTrue(played.stream().anyMatch(p -> Arrays.equals(p, Arrays.copyOfRange(frame, 1, 321))));
        bob.send(24, 0, bob.id, "" + talkId);
        device.waitFor(500);
        assertEquals("In a talk with bob|Nobody is talking|Tap the button to talk|true", page());

        // the menu's stop ends the session (36 -> 37), bob is told (44)
        device.step("menu:action_stop");
        device.step("dialog:positive");
        device.waitFor(500);
        assertEquals(44, bob.expect(44).type);
        assertEquals("Online|No talk going on|Tap a contact to start a talk|false", page());
        assertEquals(R.drawable.talk_room_led_green, led());
    }

    @Test
    public void anInvitedSessionSurvivesHeartbeatsTheHeadsetKeyTakesTheFloorAndAnAnsweredCallEndsIt() throws Exception {
        friendsOnline();
        // bob invites alice (34): her client joins, the tone plays, and neither it nor a heartbeat drops the session
        bob.send(32, 0, bob.id, "7", "0", "alice@ekey");
        device.waitFor(2500);
        bob.expect(42);
        int talkId = server.talkIdOf("bob@ekey");
        assertNotEquals(65535, talkId);
        assertEquals(talkId, device.service(PTTService.class).getTalkStatus());
        assertEquals(talkId, server.talkIdOf("alice@ekey"));
        assertTrue(tonePlayed());
        assertEquals("In a talk with bob|Nobody is talking|Tap the button to talk|true", page());

        // in the talk a headset click takes the floor with the accept sound (20: bob is told 26), the next releases it (30)
        device.step("key:0");
        // Each click waits 1.5 seconds so its floor request reaches the server and bob is told
        // before the next click is made.
        device.waitFor(1500);
        bob.expect(26);
        device.step("key:0");
        device.waitFor(1500);
        bob.expect(30);

        // Putting the phone off hook makes the app leave the session. Bob is told, the service's
        // talk status becomes 65535 and the talk button is disabled.
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        device.waitFor(500);
        bob.expect(44);
        assertEquals(65535, device.service(PTTService.class).getTalkStatus());
        assertFalse(main.findViewById(R.id.talking_button).isEnabled());
    }
}
