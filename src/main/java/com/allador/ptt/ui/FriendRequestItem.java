/*
 * Mutable row holder: title, id and name stay null until their setters run, and each getter
 * returns the last value set.
 */
package com.allador.ptt.ui;

/**
 * Row data for one friend request: a title, an id and a name. The activity reference is stored but
 * not read here.
 */
class FriendRequestItem {

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	final AddFriendActivity activity;

	FriendRequestItem(AddFriendActivity activity) {
		this.activity = activity;
	}

	private String title;
	private String id;
	private String name;
}
