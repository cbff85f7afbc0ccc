package com.allador.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import pttserver.PttServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkTest {

    private Device device;
    private PttServer server;
    private PeerClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        PttTestSupport.shutdown(device, server);
    }

    void show(PTTMainActivity main, String what) throws Exception {
        PTTService s = device.service(PTTService.class);
        System.out.println("XX " + what + ": talkId " + s.getTalkStatus() + " state " + s.getTalkIndex() + " server " + server.talkIdOf("alice@ekey")
          + " main_state=" + ((TextView) main.findViewById(R.id.main_state)).getText()
          + " t1=" + ((TextView) main.findViewById(R.id.talk_text1)).getText()
          + " t2=" + ((TextView) main.findViewById(R.id.talk_text2)).getText()
          + " btn=" + main.findViewById(R.id.talking_button).isEnabled());
        device.screenshot(new File("target/screens"));
    }

    @Test
    public void explore() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                for (int i = 0; i < n; i++) b[off + i] = (byte) (i % 50 + 1);
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                return n;
            }
        });
        List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
        ShadowAudioTrack.addAudioDataListener((t, b, f) -> played.add(b.clone()));
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        PttTestSupport.account("bob", "pw2");
        try (PeerClient a = new PeerClient("alice", "pw1")) {
            a.send(120, 0, a.id, "bob@ekey");
            a.expect(121);
        }
        bob = new PeerClient("bob", "pw2");
        bob.send(124, 0, bob.id, "alice@ekey");
        bob.expect(125);
        device = PttTestSupport.toLogin();
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");
        ListView list = (ListView) main.findViewById(R.id.member_listview);
        assertTrue(PttTestSupport.waitUntil(device, 5000, () -> list.getCount() == 1));
        device.waitFor(1000);
        show(main, "before");
        device.step("item:member_listview:0");
        System.out.println("XX invited: " + bob.expect(34));
        device.waitFor(1500);
        show(main, "session");
        device.step("click:talking_button");
        device.waitFor(1000);
        System.out.println("XX talking " + bob.expect(26));
        show(main, "talking");
        PeerClient.Msg m = bob.expect(0);
        System.out.println("XX audio " + m.data.length + " " + Arrays.toString(Arrays.copyOf(m.data, 12)));
        device.step("click:talking_button");
        device.waitFor(1000);
        System.out.println("XX stopped " + bob.expect(30));
        show(main, "released");
        bob.send(20, 0, bob.id, "1");
        System.out.println("XX bob floor " + bob.expect(21));
        device.waitFor(500);
        show(main, "listening");
        byte[] frame = new byte[321];
        for (int i = 1; i < frame.length; i++) frame[i] = (byte) (i % 7 + 3);
        played.clear();
        for (int i = 0; i < 20; i++) { bob.raw(frame); Thread.sleep(20); }
        device.waitFor(500);
        int n = 0;
        for (byte[] p : played) if (Arrays.equals(p, Arrays.copyOfRange(frame, 1, 321))) n++;
        System.out.println("XX played " + played.size() + " matching " + n);
        bob.send(24, 0, bob.id, "1");
        bob.expect(25);
        device.waitFor(500);
        show(main, "bob released");
        device.step("menu:action_stop");
        device.step("dialog:positive");
        device.waitFor(1000);
        System.out.println("XX closed " + bob.expect(44));
        show(main, "ended");
    }

    @Test
    public void explore2() throws Exception {
        server = PttTestSupport.server("--heartbeat", "1");
        PttTestSupport.account("alice", "pw1");
        PttTestSupport.account("bob", "pw2");
        try (PeerClient a = new PeerClient("alice", "pw1")) {
            a.send(120, 0, a.id, "bob@ekey");
            a.expect(121);
        }
        bob = new PeerClient("bob", "pw2");
        bob.send(124, 0, bob.id, "alice@ekey");
        bob.expect(125);
        device = PttTestSupport.toLogin();
        PTTMainActivity main = PttTestSupport.logIn(device, "alice", "pw1");
        ListView list = (ListView) main.findViewById(R.id.member_listview);
        assertTrue(PttTestSupport.waitUntil(device, 5000, () -> list.getCount() == 1));
        bob.send(32, 0, bob.id, "7", "0", "alice@ekey");
        System.out.println("XX bob 33 " + bob.expect(33));
        device.waitFor(2500);
        System.out.println("XX bob 42 " + bob.expect(42));
        show(main, "joined");
        shadowOf((android.telephony.TelephonyManager) device.app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
        device.waitFor(1000);
        System.out.println("XX bob 44 " + bob.expect(44));
        show(main, "call");
    }
}
