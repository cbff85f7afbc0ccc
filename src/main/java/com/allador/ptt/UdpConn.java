/*
 * UDP link to the server. The constructor schedules UdpConnectTask on a private Timer, which
 * resolves the host, opens the socket and starts the send and receive threads. sendMessage builds
 * control messages and queues them in pendingMessages for UdpSendThread. Audio goes through native
 * jitter buffers: JitterPopSend feeds the sender and JitterPush2Recv takes frames from the
 * receiver. audioSending and audioReceiving gate the two audio paths, and stopped ends both
 * threads.
 */
package com.allador.ptt;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * UDP client 
 *
 */
public class UdpConn {
	final PTTService service;
 
	public static String serverHost = "ptt2.example";
	public InetAddress serverAddress;
	public DatagramSocket socket;
	
	public UdpSendThread sendThread;  // UDP发送线程
	public UdpReceiveThread receiveThread; // UDP接收线程
	
	public static int sessionCounter = 0;

	// UDP封包格式
	// [PktType: 1 byte][Payload: N bytes]
	public int headerLength = 1;  // 包头长度（字节）
	
	// [MsgType: 1 byte][Result: 1 byte]([Token: S bytes])*
	public int payloadOffset = 2;
	public int bufferSize = 1000; // UDP Buffer byte
	public boolean enabled = true;
	/**
	 * Integer.getInteger reads the ptt.localPort system property and falls back to 20000 when it
	 * is absent or not a number.
	 */
	public int localPort = Integer.getInteger("ptt.localPort", 20000); // 本机UDP端口，可由 -Dptt.localPort 设置
	public int remotePort = 20000;
	public boolean stopped = false;
	public boolean audioSending = false;
	public boolean audioReceiving = false;

	/**
	 * One buffer is reused by every receive, so a packet's bytes stay valid only until the next
	 * receive overwrites them.
	 */
	public byte[] receiveBuffer = new byte[bufferSize];  // 接收缓冲区
	/**
	 * The synchronized list lets several threads add messages while the send thread removes them
	 * from the front.
	 */
	List<byte[]> pendingMessages = Collections.synchronizedList(new ArrayList<byte[]>());  // 待发送消息队列（多个线程写入，发送线程取出）

	public int sentAudioCount = 0;
	public int receivedAudioCount = 0;

	private File sendLogFile = null;
	private File recvLogFile = null;
	private FileOutputStream sendLogStream = null;
	private FileOutputStream recvLogStream = null;

	long lastReceiveTime = 0;
	DatagramPacket receivePacket = null;

	static
	{
        // Loads the native library when the class is initialised; without it the native jitter
        // methods cannot be called.
        System.loadLibrary("ptt");
	}
	public native int JitterPopSend(byte[] pkt);
	public native int JitterPush2Recv(byte[] pkt, byte type);
	
	private int sequence = 0;
	private Timer timer = new Timer(); // 连接与重连共用一个定时器线程
	
	/**
	 * The context must be a PTTService or the cast throws. Connecting runs on the timer thread, so
	 * socket and the threads are still null when the constructor returns.
	 */
	public UdpConn(Context context) {
		service = (PTTService) context;
		timer.schedule(new UdpConnectTask(this), 0);
	}

	/**
	 * Only re-resolves the server address on the timer thread; the socket and threads are kept.
	 * The port reset below happens at once, before the resolve runs.
	 */
	public void reconnect() {

		timer.schedule(new UdpResolveTask(this), 0);
		this.remotePort = 20000;

	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
		System.out.println("****set port******["+remotePort+"]*******");

	}

	/**
	 * @param msgType 消息类型
	 * @param result 消息结果
	 * @param tokens Token字符串数据
	 */
	public void sendMessage(int msgType, int result, String... tokens) {
        
		// Length is 2 header bytes plus each token and its 0 terminator; for example, msgType 3,
		// result 0 and tokens "ab","c" give 7 bytes: 3, 0, 'a', 'b', 0, 'c', 0.
		int length = payloadOffset;
		for (String t : tokens) {
			byte[] _t = t.getBytes();
			
			// [Content N bytes][Terminator '\0']
			length += 1 + _t.length;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (String t : tokens) {
			sb.append(t);
			sb.append(",");
		}
		// With no tokens the builder holds only "[" and this turns it into "]"; the string is used
		// only for logging.
		sb.setCharAt(sb.length()-1, ']');

		System.out.println("PttMsgSend:"+ msgType +", length="+length+", result="+result+", content="+sb.toString());
		byte[] buffer = new byte[length];
		// The casts keep only the low 8 bits of msgType and result.
		buffer[0] = (byte) msgType;
		buffer[1] = (byte) result;
		int p = payloadOffset;
		for (String t : tokens) {
			byte[] _t = t.getBytes();
			System.arraycopy(_t, 0, buffer, p, _t.length); // token字符串数据
			p += _t.length;
			buffer[p] = 0;  // 字符串结束符
			p += 1;
		}
	
		pendingMessages.add(buffer);
	}

	public void startSendingAudio(){
		
		// Both counters are reset whenever either direction starts, so they always cover the
		// current session.
		sentAudioCount = 0;
		receivedAudioCount = 0;
		audioSending = true;
	}
	public void startReceivingAudio(){
		
		sentAudioCount = 0;
		receivedAudioCount = 0;
		audioReceiving = true;
	}
	public void stopAudioSession(){
        
		audioSending = false;
		audioReceiving = false;

		System.out.println("++++++ send audio["+sentAudioCount+"] recv audio["+receivedAudioCount+"]");
	}

	public void stop(){
		
		// stop sets stopped, waits up to 1000 ms for the sender to drain the queue, then closes
		// the socket. Closing makes the blocked receive throw, which ends the receive thread.
		stopped = true;
		try {
			sendThread.join(1000); // 等发送线程发完队列中的消息再关闭
		} catch (InterruptedException e) {
		}
		socket.close();
	}

	
}
