/*
 * Plays a second phone over UDP against the local server. The constructor starts a daemon reader
 * thread before sending anything, then walks the login handshake, blocking in `expect` for each
 * reply. The reader parses every datagram, answers heartbeats and notices straight away from its
 * own thread, and only then queues the message. `expect` takes from that queue, throwing away
 * messages of other types. Caller and reader share the socket, `send` and the inbox. `close` says
 * goodbye and closes the socket, which also ends the reader.
 */
package com.allador.ptt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A second phone that the test drives over UDP against the stand-in server: it logs in with the
 * client's handshake (4, 6, 8), answers the server's heartbeat and acknowledges every notice it
 * gets (the notice's type + 1, echoing its second token, accepting invitations), and keeps what
 * it received for the test to read.
 */
public final class PeerClient implements AutoCloseable {

    /** One received message: its type, result byte and tokens (type 0 is audio; tokens empty), and the packet as received. */
    public static final class Msg {
        public final int type, result;
        public final List<String> tokens;
        public final byte[] data;

        Msg(int type, int result, List<String> tokens, byte[] data) {
            this.type = type;
            this.result = result;
            this.tokens = tokens;
            this.data = data;
        }

        @Override
        public String toString() {
            return type + "/" + result + " " + tokens;
        }
    }

    /**
     * Types answered with type+1. Type 2 is checked first and answered separately, so its entry
     * here is never reached.
     */
    private static final List<Integer> NOTICES = Arrays.asList(2, 26, 30, 34, 38, 42, 44, 104, 106, 122, 126, 130);

    public final String id;
    private final DatagramSocket socket;
    private final LinkedBlockingQueue<Msg> inbox = new LinkedBlockingQueue<Msg>();

    /** Logs name@ekey in; fails when the server does not answer 9. */
    public PeerClient(String name, String password) throws IOException {
        id = name + "@ekey";
        // An unbound DatagramSocket takes any free local port, which the server learns from the
        // packets.
        socket = new DatagramSocket();
        // The reader starts before the first send, so the reply to 4 cannot arrive before anyone
        // is listening.
        Thread reader = new Thread(this::read, "peer-" + name);
        reader.setDaemon(true);
        reader.start();
        send(4, 0, id, password);
        expect(5);
        send(6, 0, id, password);
        expect(7);
        send(8, 0, id);
        expect(9);
    }

    public void send(int type, int result, String... tokens) throws IOException {
        // Layout: type byte, result byte, then each token in UTF-8 ending in a 0 byte. For
        // example, send(8, 0, "a@ekey") makes 9 bytes: 8, 0, six characters, 0.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // write(int) keeps only the low 8 bits, so a type above 255 would wrap.
        o.write(type);
        o.write(result);
        for (String t : tokens) {
            o.writeBytes(t.getBytes(StandardCharsets.UTF_8));
            o.write(0);
        }
        raw(o.toByteArray());
    }

    /** Sends a packet as is (e.g. audio: type byte 0 and the frame). */
    public void raw(byte[] data) throws IOException {
        // Every packet goes to the server's port 20000 on loopback.
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 20000));
    }

    /** The next message of that type, skipping others; fails after 10 s. */
    public Msg expect(int type) {
        // Messages of other types taken while waiting are dropped, not put back.
        long end = System.currentTimeMillis() + 10000;
        try {
            Msg m;
            // The Math.max(1, ...) keeps the poll timeout positive. Once the deadline passes, poll
            // returns null and the loop falls through to the failure.
            while ((m = inbox.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                if (m.type == type) {
                    return m;
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then still fails with the AssertionError below.
            Thread.currentThread().interrupt();
        }
        throw new AssertionError(id + " got no message " + type);
    }

    private void read() {
        // One buffer is reused for every packet. Tokens are turned into Strings and the packet is
        // copied before the next receive overwrites it.
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(p);
            } catch (IOException e) {
                // Closing the socket makes receive throw, which ends the thread.
                return;
            }
            // Masking makes types from 128 to 255 read as positive.
            int type = buf[0] & 0xFF;
            List<String> tokens = new ArrayList<String>();
            // Tokens start after the two header bytes, and each 0 byte ends one. Bytes after the
            // last 0 are not kept as a token. Type 0 (audio) is not parsed at all.
            for (int i = 2, start = 2; type != 0 && i < p.getLength(); i++) {
                if (buf[i] == 0) {
                    tokens.add(new String(buf, start, i - start, StandardCharsets.UTF_8));
                    start = i + 1;
                }
            }
            try {
                if (type == 2) {
                    // A heartbeat is answered with 3, echoing its second token, or "65535" when it
                    // has fewer than two tokens.
                    send(3, 0, id, tokens.size() > 1 ? tokens.get(1) : "65535", "0");
                } else if (NOTICES.contains(type)) {
                    send(type + 1, 0, id, tokens.size() > 1 ? tokens.get(1) : "");
                }
            } catch (IOException e) {
                return;
            }
            // The result byte is 0 for a one-byte packet. The message is queued only after any
            // reply has been sent.
            inbox.add(new Msg(type, p.getLength() > 1 ? buf[1] : 0, tokens, Arrays.copyOf(buf, p.getLength())));
        }
    }

    @Override
    public void close() throws IOException {
        // Sends 10 while the socket is still open so the server hears the logout.
        send(10, 0, id);
        socket.close();
    }
}
