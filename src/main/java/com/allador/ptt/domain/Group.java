/*
 * Plain holder; the constructor copies id, name and type unchanged, without checks.
 */
package com.allador.ptt.domain;

/**
 * A talk group from the login reply.
 */
public class Group {
	public int id;
	public String name;
	public int type;

	public Group(int id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}
}
