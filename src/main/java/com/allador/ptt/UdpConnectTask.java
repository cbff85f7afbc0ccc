/*
 * Runs once on UdpConn's timer: it resolves serverHost into serverAddress, opens the socket, then
 * creates and starts the send and receive threads. Errors are only printed, so the threads start
 * even if serverAddress or socket stayed null.
 */
package com.allador.ptt;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.TimerTask;

class UdpConnectTask extends TimerTask {
    final UdpConn udpConn;

    UdpConnectTask(UdpConn udpConn) {
        super();
        this.udpConn = udpConn;
    }

    @Override
    public void run() {
        try {
                udpConn.serverAddress = InetAddress
                        .getByName(UdpConn.serverHost);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        try {

            // First tries the configured localPort; if binding fails, the fallback socket gets a
            // system-chosen port.
            udpConn.socket = new DatagramSocket(udpConn.localPort);
        } catch (SocketException e) {
            e.printStackTrace();
            try {
                udpConn.socket = new DatagramSocket(); // 本机端口已被占用：改用系统分配的端口
            } catch (SocketException e2) {
                e2.printStackTrace();
            }
        }
        // The threads start only after the socket is assigned, because both use it from their
        // first pass.
        udpConn.sendThread = new UdpSendThread(udpConn);
        udpConn.sendThread.start();
        udpConn.receiveThread = new UdpReceiveThread(udpConn);
        udpConn.receiveThread.start();
    }
}
