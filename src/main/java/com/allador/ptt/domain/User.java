/*
 * Data object for one PTT user. Identity is u_lid, not u_id: getUserId returns it and isSameUser
 * compares only it.
 */
package com.allador.ptt.domain;

/**
 * A PTT user: the columns of t_user, read by Gson from the server's JSON. state 0 is offline;
 * sessionid is the talk session the user is in, 65535 when none.
 */
public class User {
	public String u_id;
	public String u_lid;
	public String u_name;
	public String u_phone;
	public String u_rtime;
	public String department;
	public int rank;
	public int us_trank;
	public String us_ltime;
	public int state;
	/**
	 * Both constructors leave this initializer in place, so only a direct assignment or Gson input
	 * changes it.
	 */
	public int sessionid = 65535;

	// Used by Gson, so a user whose JSON names no session gets 65535.
	private User() {
	}

	public User(String u_lid) {
		this.u_lid = u_lid;
	}

	public User(String u_id, String u_lid, String u_name, String u_phone, String u_rtime,
			String department, int rank, int us_trank, String us_ltime, int state) {
		this.u_id = u_id;
		this.u_lid = u_lid;
		this.u_name = u_name;
		this.u_phone = u_phone;
		this.u_rtime = u_rtime;
		this.department = department;
		this.rank = rank;
		this.us_trank = us_trank;
		this.us_ltime = us_ltime;
		this.state = state;
	}

	public String getUserId() {
		return u_lid;
	}

	/**
	 * Any nonzero state counts as online, e.g. 2, while setIsOnline only ever writes 1 or 0.
	 */
	public boolean isOnline() {
		return state != 0;
	}

	public void setIsOnline(boolean online) {
		state = online ? 1 : 0;
	}

	public int getSessionid() {
		return sessionid;
	}

	/**
	 * True only when both users exist and a non-null u_lid matches; two users whose u_lid is null
	 * never count as the same.
	 */
	public static boolean isSameUser(User a, User b) {
		return a != null && b != null && a.u_lid != null && a.u_lid.equals(b.u_lid);
	}
}
