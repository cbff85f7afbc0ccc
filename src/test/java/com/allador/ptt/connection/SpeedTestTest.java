/*
 * Opens the network test screen as a logged-in user, with Robolectric's recorder producing a frame
 * every 20 ms, and presses its one button to start and then stop a test run. The button's text
 * report is checked for the local and the server's counts, and for the failure texts when the
 * server stops answering. A last test uses TestStatistics directly to check how its maxima are
 * set.
 */
package com.allador.ptt.connection;

import static org.junit.Assert.assertEquals;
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

/** The network test screen: numbered, timed audio echoed by the server, and the two reports. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    private Device device;
    private PttServer server;

    @After
    public void tearDown() {
        PttTestSupport.shutdown(device, server);
    }

    /** Logged in, the test screen open (nothing in the app opens it), the microphone giving a frame each 20 ms. */
    private TextView openTestScreen() throws Exception {
        // The source must be set before the test starts recording; it returns every requested byte
        // after 20 ms, so the recorder delivers full frames at a steady pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int n, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so that a thread being stopped still sees it.
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        // Started from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is needed.
        device.app.startActivity(new Intent(device.app, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        return (TextView) device.current().findViewById(R.id.test_content);
    }

    @Test
    public void startEchoStopShowsTheLocalAndTheServersResults() throws Exception {
        TextView result = openTestScreen();
        device.step("click:test_bt1"); // 52 -> 53, then audio with trailers that the server echoes
        // About 1500 ms of audio, roughly 75 frames of 20 ms each.
        device.waitFor(1500);
        device.step("click:test_bt1"); // 54 -> 55
        device.waitFor(500);
        String shown = result.getText().toString();
        // both count the numbered packets; the server's has no packet out of order and no delay of a second
        assertTrue(shown, shown.matches("(?s)测试已结束，本地结果如下：\npackets sent/recv\\[[1-9]\\d*/[1-9]\\d*\\], .*\n\n"
                + "服务器结果如下：\nserver recv\\[[1-9]\\d*\\], lost/disorder\\[0/0\\], delay min/avg/max\\[\\d+/\\d+/\\d{1,3}\\], .*"));
        // The talk status is read from the service once the run has stopped.
        assertEquals(65535, device.service(com.allador.ptt.PTTService.class).getTalkStatus());
    }

    @Test
    public void noAnswerShowsTheFailures() throws Exception {
        TextView result = openTestScreen();
        device.step("click:test_bt1");
        device.waitFor(500);
        // The start was answered, so the later stop is the request that gets no reply.
        server.stop(); // the stop is not answered: six resends, then the local result alone
        device.step("click:test_bt1");
        device.waitFor(4000);
        assertTrue(result.getText().toString(), result.getText().toString().endsWith("\n测试已结束，但服务器没有响应\n"));
        // The server is still stopped, so this new start also gets no answer, and the screen shows
        // only the failure text.
        device.step("click:test_bt1"); // nor is the start
        device.waitFor(4000);
        assertEquals("测试失败\n", result.getText().toString());
    }

    /** The report's maxima: a first delay or interval is the largest so far as well as the smallest. */
    @Test
    public void aFallingDelayAndAFirstIntervalSetTheMaxima() throws Exception {
        // The first record is sent about 300 ms before it is received; the second, about 50 ms
        // later, about 200 ms before. The delay falls, so the maximum must remain the first one.
        TestStatistics stats = new TestStatistics(600);
        stats.recordReceive(0, System.currentTimeMillis() - 300);
        Thread.sleep(50);
        stats.recordReceive(1, System.currentTimeMillis() - 200);
        assertEquals(stats.records[0].delay, stats.maxDelay);
        // With only two records, the one interval between them is also the largest.
        assertEquals(stats.records[1].recvTime - stats.records[0].recvTime, stats.maxInterval);
    }
}
