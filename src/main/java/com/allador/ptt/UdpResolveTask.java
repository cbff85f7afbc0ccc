/*
 * Timer task that re-resolves UdpConn.serverHost into serverAddress and logs the host; if
 * resolution fails the previous address is kept and the error is printed.
 */
package com.allador.ptt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimerTask;

class UdpResolveTask extends TimerTask {
    final UdpConn udpConn;

    UdpResolveTask(UdpConn udpConn) {
        super();
        this.udpConn = udpConn;
    }

    @Override
    public void run() {

        try {
            udpConn.serverAddress = InetAddress
                    .getByName(UdpConn.serverHost);

            System.out.println(">>>REMOTE_ADDRESS_STRING>>>>>>>"+UdpConn.serverHost);

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

    }
}
