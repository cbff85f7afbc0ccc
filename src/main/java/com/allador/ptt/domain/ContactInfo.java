package com.allador.ptt.domain;

/**
 * One t_record row as MessageStore reads it: name holds the time and phone the content.
 */
public class ContactInfo {
	public int id;
	public String name;
	public String phone;
	public int type;
	public String nickname;
	public String remark;
}
