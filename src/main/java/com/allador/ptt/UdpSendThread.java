/*
 * Send loop. While audioSending is on, it pops encoded audio from the native jitter buffer, puts a
 * 0 type byte in front, passes it through SpeedTest.addPacketHeader and sends it. It then drains
 * pendingMessages. Once stopped is set, it keeps running until the queue is empty.
 */
package com.allador.ptt;

import com.allador.ptt.connection.SpeedTest;

import java.net.DatagramPacket;

/**
 * UDP发送线程
 *
 */
public class UdpSendThread extends Thread {
	final UdpConn udpConn;

	public UdpSendThread(UdpConn udpConn) {
		super();
		this.udpConn = udpConn;
	}

	@Override
	public void run() {
		
		byte[] bufferTmp = new byte[udpConn.bufferSize];
		byte[] buffer = new byte[udpConn.bufferSize];
		System.out.println("PttMsgSendThread run");
		while (!udpConn.stopped || udpConn.pendingMessages.size() > 0) { // 停止后先发完队列中的消息（如注销）
			
			if (udpConn.audioSending) {
				
				// A result of 0 or less restarts the loop and skips the message drain below, so
				// while audio is on, queued messages wait for the next audio frame.
				int len = udpConn.JitterPopSend(buffer);
				if (len <= 0) {
					continue;
				}
					
				byte[] b = new byte[udpConn.headerLength + len];
				b[0] = 0; // 加包头
				System.arraycopy(buffer, 0, b, udpConn.headerLength, len);

				// A null result drops the frame without sending it and without counting it.
				b = SpeedTest.addPacketHeader(b);
				
				if (b != null) {
					DatagramPacket audioPacket = new DatagramPacket(b, b.length, udpConn.serverAddress,
							udpConn.remotePort);
					try {
						
						udpConn.socket.send(audioPacket);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					udpConn.sentAudioCount += 1;
				}
			}
			
			// 判断是否有非pcm消息
			if (udpConn.pendingMessages.size() > 0) {
				while (udpConn.pendingMessages.size() > 0) { // 发送消息
					byte[] data = udpConn.pendingMessages.remove(0);
					// bufferTmp only grows to fit the largest message so far; the packet length
					// below limits what is sent to this message.
					if (data.length > bufferTmp.length) {
						bufferTmp = new byte[data.length];
					}
					System.arraycopy(data, 0, bufferTmp, 0, data.length);

					DatagramPacket pkt = new DatagramPacket(bufferTmp, data.length, udpConn.serverAddress, udpConn.remotePort); // 创建UDP帧
					try {
						
						udpConn.socket.send(pkt);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
