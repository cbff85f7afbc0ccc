/*
 * Receive loop: registers a PacketInfoProvider, then blocks on the socket until stopped. A first
 * byte of 0 marks audio. When audioReceiving is on, the rest is copied, passed through
 * SpeedTest.decodePacket and pushed into the receive jitter buffer. Any other first byte is a
 * control message. Its bytes from payloadOffset on are posted to the service's messageHandler,
 * with what set to the type and arg1 to the result. After each packet, if no audio has arrived for
 * more than 2000 ms, logTalkIndex is called on the service.
 */
package com.allador.ptt;

import com.allador.ptt.connection.SpeedTest;

import java.net.DatagramPacket;

/**
 * UDP接收线程
 *
 */
public class UdpReceiveThread extends Thread {
    final UdpConn udpConn;

    public UdpReceiveThread(UdpConn udpConn) {
        super();
        this.udpConn = udpConn;
    }

    @Override
    public void run() {

        StatusReporter.addProvider("packet", new PacketInfoProvider(this));
        while (!udpConn.stopped) {
            // A new DatagramPacket each pass gives every receive the full buffer length, because
            // receive shrinks a packet's length to the size of the last datagram.
            udpConn.receivePacket = new DatagramPacket(udpConn.receiveBuffer, udpConn.receiveBuffer.length);
            try {
                udpConn.socket.receive(udpConn.receivePacket);
            } catch (Exception ce) {
                // After stop closes the socket, the exception is expected and is not printed; any
                // exception ends the loop.
                if (!udpConn.stopped) {
                    ce.printStackTrace();
                }
                break;
            }

            int length = udpConn.receivePacket.getLength();

            if (0 != length) {
                byte[] packetBytes = udpConn.receivePacket.getData(); // 内容
                switch (packetBytes[0]) {
                    case 0:

                        if (udpConn.audioReceiving) {

                            // Example: a 161-byte packet yields 160 audio bytes, copied from
                            // offset headerLength.
                            length--; // 音频流数据长度 = 包长度 - 标识位长度
                            byte[] b = new byte[length];
                            System.arraycopy(packetBytes, udpConn.headerLength, b, 0, length); // 从UDP包拷贝音频数据

                            b = SpeedTest.decodePacket(b);
                            udpConn.JitterPush2Recv(b, (byte) 0); // 放入Jitter buffer
                            udpConn.receivedAudioCount += 1;
                            udpConn.lastReceiveTime = System.currentTimeMillis();
                        }

                        break;
                    default:

                        // Packets shorter than 2 bytes are dropped, because byte 1 is read as the
                        // result.
                        if (length < udpConn.payloadOffset) {
                            break;
                        }
                        byte[] msgBytes = new byte[length - udpConn.payloadOffset]; // 消息数据长度
                        System.arraycopy(packetBytes, udpConn.payloadOffset, msgBytes, 0, length - udpConn.payloadOffset); // 从UDP包拷贝消息数据

                        // The type and result bytes are sign-extended, so a value above 127
                        // arrives as a negative what or arg1; arg2 is the payload length.
                        udpConn.service.messageHandler.obtainMessage(packetBytes[0], packetBytes[1], length - udpConn.payloadOffset, msgBytes).sendToTarget();

                        // 交给PTTService处理，不等待
                        System.out.println("++++++ recv message +++++["+(int) packetBytes[0]+"]");
                        break;
                }
            }
            // Only audio updates lastReceiveTime. Until the first audio frame it stays 0, so this
            // check passes after every packet.
            if (udpConn.lastReceiveTime + 2000 < System
                    .currentTimeMillis()) {
                PttApplication.getInstance().getPttService()
                        .logTalkIndex();
            }
        }
    }
}
