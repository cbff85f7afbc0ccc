/*
 * Runs HttpUtil.httpGet on its own thread and returns the result to the caller's Handler. The
 * result string becomes msg.obj under the given what code, and each extraData entry goes into the
 * message Bundle. When the result is a known error code, a ThreadNotifier is posted first. cancel
 * only suppresses the reply message.
 */
package com.allador.ptt.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public class HttpRequestThread extends Thread {
	private String url;
	private int messageWhat;
	private Handler replyHandler;
	private String requestTag;
	private HashMap<String, ArrayList<String>> extraData;
	private int flags;

	private boolean running = true;

	/**
	 * 构造函数
	 *
	 * @param handler
	 *            UI线程消息队列接收返回的消息
	 * @param replyWhat
	 *            消息类型--》msg.what
	 * @param url
	 *            服务器地址
	 * @param tag
	 *            请求类型说明
	 * @param extraData
	 *            传递额外数据
	 */
	public HttpRequestThread(Handler handler, int replyWhat, String url,
			String tag, HashMap<String, ArrayList<String>> extraData) {
		this.url = url;
		this.messageWhat = replyWhat;
		this.requestTag = tag;
		this.extraData = extraData;
		this.replyHandler = handler;
	}

	/**
	 * running is checked only after the request finishes, so cancel never interrupts the HTTP
	 * call; it only stops the reply from being sent.
	 */
	public void cancel() {
		this.running = false;
	}

	@Override
	public void run() {
		// 获取服务器返回信息
		String httpResult = HttpUtil.httpGet(url);


		if (httpResult != null) {
			String errMsg = null;

			// "2" and "3" come from the server's state field, while "10", "11" and "12" are the
			// parse, timeout and network codes that HttpUtil produces itself.
			if ("2".equals(httpResult)) {
				errMsg = "\u64cd\u4f5c\u5931\u8d25";
			} else if ("3".equals(httpResult)) {
				errMsg = "\u64cd\u4f5c\u5931\u8d25";
			}
			if ("10".equals(httpResult)) {
				errMsg = "\u6570\u636e\u89e3\u6790\u9519\u8bef";
			}
			if ("11".equals(httpResult)) {
				errMsg = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6";
			}
			if ("12".equals(httpResult)) {
				errMsg = "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef";
			}

			// The notifier is posted in addition to the reply message below, not instead of it,
			// and that reply still carries the raw code.
			if (errMsg != null) {
				replyHandler.post(new ThreadNotifier(this));
			}
		}

		if (this.running) { // 向UI线程发消息返回数据

			// obj is null when HttpUtil returned no result. flags is never assigned in this class,
			// so arg1 is always 0.
			Message msg = Message.obtain(replyHandler, messageWhat, httpResult);

			// UI更新回调标志
			msg.arg1 = flags;

			// Each extraData entry becomes a string list stored under the same key in the message
			// Bundle.
			if (extraData != null) {
				Bundle b = new Bundle();
				for (String key : extraData.keySet()) {
					b.putStringArrayList(key, extraData.get(key));
				}
				msg.setData(b);
			}
			msg.sendToTarget();
		}
	}

}
