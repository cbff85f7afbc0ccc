/*
 * Runs a network speed test as static state shared with its retry tasks. startTest sends request
 * 52 and enters STARTING; onStartTestAck moves to STARTED and starts audio; addPacketHeader stamps
 * each outgoing frame with a sequence and send time, and decodePacket strips that trailer from
 * incoming frames into TestStatistics. stopTest sends request 54 with a text report and enters
 * STOPPING until onStopTestAck arrives or the retries run out; both paths end in IDLE with a
 * broadcast. tick toggles between starting and stopping.
 */
package com.allador.ptt.connection;

import android.content.Intent;

import com.allador.ptt.PttApplication;
import com.allador.ptt.net.AppConfig;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedTest {

    /**
     * Package-visible because the retry tasks compare it directly with STARTING and STOPPING.
     */
    static int state = 0;

    final static protected int IDLE = 0;
    final static protected int STARTING = 1;
    final static protected int STARTED = 2;
    final static protected int STOPPING = 3;
    /**
     * Incremented by each startTest and sent as the test number; retries resend the same number.
     */
    static private int testCount = 0;
    /**
     * Next sequence to stamp; reset to 0 on each start ack, and the test stops when it reaches the
     * stats capacity.
     */
    static private int packetSeq = 0;
    static private VoiceProcess audioProcess = null;
    /**
     * 600 records, so a test stamps at most 600 frames, sequences 0 to 599.
     */
    static private TestStatistics stats = new TestStatistics(600);
    /**
     * Created on the first add; there is no remove.
     */
    static private ArrayList<StatsListener> listeners = null;

    /**
     * Drops straight to IDLE with no stop request, so pending retry tasks see the state change and
     * exit.
     */
    public static void abortTest() {
        setState(IDLE);
        stopAudioProcess();
    }

    public static void addListener(StatsListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners == null) {
            listeners = new ArrayList<StatsListener>();
        }
        listeners.add(listener);
    }

    private static void log(String msg) {
    }

    private static void setState(int S) {
        state = S;
    }

    static void sendStartRequest(int testNo) {
        PttApplication.getInstance().getPttService().sendMessage(52, 0, AppConfig.userId, "" + testNo);
    }

    /**
     * Starting from 5, tasks run with counts 5 down to -1: six resends 500 ms apart after the
     * first request, then failure on the seventh tick, about 3.5 s after startTest.
     */
    static void scheduleStartRetry(int testNo, int retryLeft) {
        TimerTask retryTask = new StartRetryTask(retryLeft, testNo, retryLeft - 1);
        new Timer().schedule(retryTask, 500);
    }

    public static void onStartTestAck(int result, ArrayList<String> paramArrays) {
        // A failed or malformed ack is ignored, leaving the STARTING retries to fail the test
        // later.
        if (result != 0 || paramArrays == null || paramArrays.size() != 3) {
            //请求启动速测未成功，不做事情
            return;
        }

        String callerId = paramArrays.get(0);
        // Field 1 is parsed only as a format check; field 2 becomes the talk id that stopTest
        // later reads back as the test number.
        Integer.parseInt(paramArrays.get(1));
        int talkid = Integer.parseInt(paramArrays.get(2));
        setState(STARTED);

        PttApplication.getInstance().getPttService().getTalkManager().talkId = talkid;

        Intent statusIntent = new Intent("com.allador.ptt.start.test");
        statusIntent.putExtra("result", 0);

        PttApplication.getInstance().getPttService().sendBroadcast(statusIntent);

        //连接ptt语音传输服务器
        packetSeq = 0;

        PttApplication.getInstance().getPttService().startSendingAudio();
        PttApplication.getInstance().getPttService().startReceivingAudio();

        audioProcess = new VoiceProcess(PttApplication.getInstance().getPttService());
        audioProcess.startRecord();
    }

    /**
     * Outside STARTED the packet is returned unchanged, but in STOPPING a frame popped before the
     * link stopped is dropped (null): without a trailer the server would count it as a test packet.
     * Otherwise a 10-byte little-endian trailer
     * follows the data: 2 bytes of sequence, then 8 bytes of millisecond time. For example, seq
     * 258 is written as 0x02, 0x01.
     */
    public static byte[] addPacketHeader(byte[] pkt) {
        if (isStarted()) {
            int len = pkt.length;
            byte[] pkt1 = new byte[len + 10];
            long time = System.currentTimeMillis();
            System.arraycopy(pkt, 0, pkt1, 0, pkt.length);

            int i = pkt.length;
            pkt1[i++] = (byte) (packetSeq & 0x000000FF);
            pkt1[i++] = (byte) ((packetSeq >> 8) & 0x000000FF);

            pkt1[i++] = (byte) ((time)       & 0x00000000000000FF);
            pkt1[i++] = (byte) ((time >> 8)  & 0x00000000000000FF);
            pkt1[i++] = (byte) ((time >> 16) & 0x00000000000000FF);
            pkt1[i++] = (byte) ((time >> 24) & 0x00000000000000FF);
            pkt1[i++] = (byte) ((time >> 32) & 0x00000000000000FF);
            pkt1[i++] = (byte) ((time >> 40) & 0x00000000000000FF);
            pkt1[i++] = (byte) ((time >> 48) & 0x00000000000000FF);
            pkt1[i++] = (byte) ((time >> 56) & 0x00000000000000FF);


            // Listeners get a report every 50 frames: at sequence 0, 50, 100 and so on.
            if (packetSeq % 50 == 0) {
                notifyListeners();
            }

            // At sequence 600 the test stops and this frame is dropped; stopTest sets STOPPING, so
            // the final return yields null as well.
            if (packetSeq >= stats.capacity) {
                stopTest();
                pkt = null;
            } else {
                stats.markSent(packetSeq);
                packetSeq++;
                pkt = pkt1;
            }
        }

        return isStopping() ? null : pkt;
    }

    static void onStartTestFailed() {
        setState(IDLE);
        Intent statusIntent = new Intent("com.allador.ptt.start.test");
        statusIntent.putExtra("result", 1);
        PttApplication.getInstance().getPttService().sendBroadcast(statusIntent);
    }

    public static byte[] decodePacket(byte[] pkt) {
        // Frames are decoded in STOPPING too, so ones still arriving after the stop request are
        // counted; every frame in these states must carry the 10-byte trailer.
        if (isStarted() || isStopping()) {
            byte[] pkt1 = new byte[pkt.length - 10];
            System.arraycopy(pkt, 0, pkt1, 0, pkt1.length);
            int i = pkt1.length;

            // The masks stop sign extension, so byte 0xFF adds 255 rather than -1.
            int seq = (pkt[i++] & 0x000000FF) + ((pkt[i++] & 0x000000FF) << 8);

            long time = pkt[i++] & 0x00000000000000FFL;
            time += (pkt[i++] & 0x00000000000000FFL) << 8;
            time += (pkt[i++] & 0x00000000000000FFL) << 16;
            time += (pkt[i++] & 0x00000000000000FFL) << 24;
            time += (pkt[i++] & 0x00000000000000FFL) << 32;
            time += (pkt[i++] & 0x00000000000000FFL) << 40;
            time += (pkt[i++] & 0x00000000000000FFL) << 48;
            time += (pkt[i++] & 0x00000000000000FFL) << 56;

            // recordReceive subtracts this stamped time from the arrival time to get the delay.
            stats.recordReceive(seq, time);

            pkt = pkt1;
        }

        return pkt;
    }

    public static void startTest() {
        // Ignored unless IDLE and the user is not speaking, so repeated calls during a test do
        // nothing.
        if (state != IDLE || PttApplication.getInstance().getPttService().isSpeaking()) {
            return;
        }

        PttApplication.getInstance().getPttService().resetTalk();
        log("starting test req...");
        stats.reset();
        testCount++;
        sendStartRequest(testCount);
        setState(STARTING);
        scheduleStartRetry(testCount, 5);
    }

    public static void onStopTestAck(int result, ArrayList<String> paramArrays) {
        log("recv stop ack:" + paramArrays);
        // A failed or malformed stop ack is ignored; StopRetryTask keeps resending until a valid
        // ack comes or it reports an error.
        if (result != 0 || paramArrays == null || paramArrays.size() != 3) {
            return;
        }

        String callerId = paramArrays.get(0);
        int testNo = Integer.parseInt(paramArrays.get(1));
        String msg = paramArrays.get(2);

        PttApplication.getInstance().getPttService().resetTalk();
        setState(IDLE);
        Intent statusIntent = new Intent("com.allador.ptt.stop.test");
        statusIntent.putExtra("result", 0);
        statusIntent.putExtra("server.message", msg);
        // The client report is built before stats.reset below, and the server message is stored
        // before listeners are notified, so they see both.
        statusIntent.putExtra("client.message", buildReport());
        PttApplication.getInstance().getPttService().sendBroadcast(statusIntent);
        if(msg != null)
            stats.serverMessage = msg;

        notifyListeners();
        stats.reset();
    }

    public static boolean isStarted() {
        return state == STARTED;
    }

    public static boolean isStopping() {
        return state == STOPPING;
    }

    /**
     * stats here is the report text, not the TestStatistics field it shadows.
     */
    static void sendStopRequest(int testNo, String stats) {
        PttApplication.getInstance().getPttService().sendMessage(54, 0, AppConfig.userId, "" + testNo, stats);
    }

    static void scheduleStopRetry(int testNo, String stats, int retryLeft) {
        TimerTask retryTask = new StopRetryTask(retryLeft, testNo, stats, retryLeft - 1);
        new Timer().schedule(retryTask, 500);
    }

    /**
     * Reached when the stop retries run out: state returns to IDLE and result 1 is broadcast with
     * the client report.
     */
    static void onStopTestError(int errCode, String msg) {
        PttApplication.getInstance().getPttService().resetTalk();
        setState(IDLE);
        notifyListeners();

        Intent statusIntent = new Intent("com.allador.ptt.stop.test");
        statusIntent.putExtra("result", 1);
        statusIntent.putExtra("client.message", buildReport());
        PttApplication.getInstance().getPttService().sendBroadcast(statusIntent);
        stats.reset();
    }

    public static void stopTest() {
        // Only from STARTED; audio stops first, then the report and test number are captured once
        // and reused by every retry.
        if (state == STARTED) {
            stopAudioProcess();

            String testReport = buildReport();
            int testNo = PttApplication.getInstance().getPttService().getTalkManager().getTalkId();
            sendStopRequest(testNo, testReport);
            setState(STOPPING);
            scheduleStopRetry(testNo, testReport, 5);
        }
    }

    private static void stopAudioProcess() {
        PttApplication.getInstance().getPttService().stopAudioSession();
        if (audioProcess != null) {
            audioProcess.stopAudio();
            audioProcess = null;
        }
    }

    private static String buildReport() {
        StringBuilder result = new StringBuilder();
        result.append(String.format("packets sent/recv[%d/%d], ", stats.sentCount, stats.receivedCount));
        // 9999999 is the starting minimum in TestStatistics; it is shown as 0 when nothing was
        // measured.
        result.append(String.format("delay min/avg/max[%d/%d/%d], ", (stats.minDelay == 9999999)?0:stats.minDelay, stats.getAverageDelay(), stats.maxDelay));
        result.append(String.format("packets lost/disorder[%d/%d], ", stats.lostCount, stats.disorderCount));
        result.append(String.format("recv interval min/average/max[%d/%d/%d]",
                (stats.minInterval == 9999999)?0:stats.minInterval, stats.getAverageInterval(), stats.maxInterval));

        return result.toString();
    }

    /**
     * Toggles the test: IDLE starts one, STARTED stops it, and calls during STARTING or STOPPING
     * are ignored.
     */
    public static void tick() {
        switch (state) {
            case IDLE:
                startTest();
                break;
            case STARTED:
                stopTest();
                break;
            default:
                break;
        }
    }

    private static void notifyListeners() {
        if (SpeedTest.listeners == null) {
            return;
        }

        String report = buildReport();
        for (StatsListener listener : listeners) {
            if (listener != null) {
                listener.onReport(report, stats.serverMessage);
            }
        }
    }
}
