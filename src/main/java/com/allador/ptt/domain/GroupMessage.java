/*
 * Plain holder; the constructor copies its six arguments unchanged with no checks, so callers must
 * pass them in the parameter order shown.
 */
package com.allador.ptt.domain;

/**
 * A message to a group, stored in t_group_message: readState is the gmsg_type column.
 */
public class GroupMessage {
	public String senderId;
	public int groupId;
	public String sendTime;
	public String content;
	public String linkUrl;
	public int readState;

	public GroupMessage(String senderId, int groupId, String sendTime, String content,
			String linkUrl, int readState) {
		this.senderId = senderId;
		this.groupId = groupId;
		this.sendTime = sendTime;
		this.content = content;
		this.linkUrl = linkUrl;
		this.readState = readState;
	}
}
