/*
 * Public-field holder with no logic; fields start as 0 or null.
 */
package com.allador.ptt.domain;

/**
 * One t_record row as MessageStore reads it.
 */
public class ContactInfo {
	public int id;
	public String createTime;
	public String content;
	public int type;
	public String nickname;
	public String remark;
}
