package com.allador.ptt.domain;

import java.util.List;

/**
 * A friend entry as the current user sees it, read by Gson from the server's JSON: us_lid and
 * us_name are the other user, us_alid the one who asked. self_state 0 means I have not confirmed,
 * friend_state 0 the other has not, cfm_state 1 is confirmed and 2 refused.
 */
public class FriendRequest {
	public String us_alid;
	public String us_blid;
	public String us_lid;
	public String us_name;
	public String us_time;
	public int self_state;
	public int friend_state;
	public int cfm_state;

	public FriendRequest(String us_alid, String us_blid, String us_lid, String us_name,
			String us_time, int self_state, int friend_state, int cfm_state) {
		this.us_alid = us_alid;
		this.us_blid = us_blid;
		this.us_lid = us_lid;
		this.us_name = us_name;
		this.us_time = us_time;
		this.self_state = self_state;
		this.friend_state = friend_state;
		this.cfm_state = cfm_state;
	}

	public static FriendRequest GetContact(String id, List<FriendRequest> list) {
		for (FriendRequest c : list) {
			if (id.equals(c.us_lid)) {
				return c;
			}
		}
		return null;
	}

	public static String GetContactNameByID(String id, List<FriendRequest> list) {
		FriendRequest c = GetContact(id, list);
		return c == null ? null : c.us_name;
	}

	public static boolean isExistFiend(String id, List<FriendRequest> list) {
		return GetContact(id, list) != null;
	}

	public static void DeleteContact(String id, List<FriendRequest> list) {
		FriendRequest c = GetContact(id, list);
		if (c != null) {
			list.remove(c);
		}
	}

	/**
	 * A confirmed entry is confirmed on both sides.
	 */
	public static void updateContact(FriendRequest c) {
		if (c.cfm_state == 1) {
			c.self_state = 1;
			c.friend_state = 1;
		}
	}
}
