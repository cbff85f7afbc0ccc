package com.allador.ptt.domain;

/**
 * A message to a group, stored in t_group_message: msgType is the group id (gmsg_rgid), nickname
 * the gmsg_content column, content gmsg_linkurl and readState gmsg_type.
 */
public class GroupMessage {
	public String senderId;
	public int msgType;
	public String sendTime;
	public String nickname;
	public String content;
	public int readState;

	public GroupMessage(String senderId, int msgType, String sendTime, String nickname,
			String content, int readState) {
		this.senderId = senderId;
		this.msgType = msgType;
		this.sendTime = sendTime;
		this.nickname = nickname;
		this.content = content;
		this.readState = readState;
	}
}
