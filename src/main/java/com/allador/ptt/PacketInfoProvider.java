/*
 * Status provider, registered by UdpReceiveThread under "packet", that reports the first two bytes
 * of the latest received datagram. They are printed as zero-padded decimal numbers followed by
 * "...", or an empty string before any packet exists.
 */
package com.allador.ptt;

/**
 * 明细数据状态提供者
 */
class PacketInfoProvider implements StatusProvider {
    final UdpReceiveThread receiver;

    PacketInfoProvider(UdpReceiveThread r) {
        this.receiver = r;
    }

    @Override
    public String getStatus() {
        String sp = "";
        if (receiver.udpConn.receivePacket == null) {
            sp = "";
        } else {
            byte[] pb = receiver.udpConn.receivePacket.getData();
            // Masking with 0xff maps each byte to 0–255; for example, bytes 0 and 5 give
            // "0005...", and a byte of 200 prints as three digits.
            sp = String.format("%02d%02d...", 0xff & pb[0], 0xff & pb[1]);
        }
        return sp;
    }
}
