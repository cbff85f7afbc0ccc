/*
 * Plain holder for one direct message; the constructor copies its seven arguments unchanged with
 * no checks, so argument order must match the parameters.
 */
package com.allador.ptt.domain;

/**
 * A message to one user, stored in t_user_message.
 */
public class UserMessage {
	public String fromId;
	public String toId;
	public String sendTime;
	public String content;
	public String linkUrl;
	public int msgType;
	public int readState;

	public UserMessage(String fromId, String toId, String sendTime, String content,
			String linkUrl, int msgType, int readState) {
		this.fromId = fromId;
		this.toId = toId;
		this.sendTime = sendTime;
		this.content = content;
		this.linkUrl = linkUrl;
		this.msgType = msgType;
		this.readState = readState;
	}
}
