package com.allador.ptt.domain;

/**
 * A message to one user, stored in t_user_message: nickname is the msg_content column and
 * content the msg_linkurl column.
 */
public class UserMessage {
	public String fromId;
	public String toId;
	public String sendTime;
	public String nickname;
	public String content;
	public int msgType;
	public int readState;

	public UserMessage(String fromId, String toId, String sendTime, String nickname,
			String content, int msgType, int readState) {
		this.fromId = fromId;
		this.toId = toId;
		this.sendTime = sendTime;
		this.nickname = nickname;
		this.content = content;
		this.msgType = msgType;
		this.readState = readState;
	}
}
