package com.allador.ptt.connection;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.PttTestSupport;
import com.allador.ptt.ui.TestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import pttserver.PttServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    private Device device;
    private PttServer server;

    @After
    public void tearDown() {
        PttTestSupport.shutdown(device, server);
    }

    @Test
    public void explore() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                try { Thread.sleep(20); } catch (InterruptedException e) { }
                return n;
            }
        });
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        device.app.startActivity(new Intent(device.app, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        TextView text = (TextView) device.current().findViewById(R.id.test_content);
        System.out.println("XX " + device.current() + " " + text.getText());
        device.step("click:test_bt1");
        device.waitFor(2000);
        System.out.println("XX started: " + text.getText());
        device.step("click:test_bt1");
        device.waitFor(1500);
        System.out.println("XX stopped: " + text.getText());
        server.stop();
        device.step("click:test_bt1");
        device.waitFor(4500);
        System.out.println("XX noanswer: " + text.getText());
    }
}
