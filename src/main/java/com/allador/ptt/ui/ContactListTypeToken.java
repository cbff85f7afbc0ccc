/*
 * A TypeToken subclass that captures List<FriendRequest>, so Gson in ContactHandler builds a typed
 * list of FriendRequest from the JSON array.
 */
package com.allador.ptt.ui;

import com.google.gson.reflect.TypeToken;
import com.allador.ptt.domain.FriendRequest;

import java.util.List;

@SuppressWarnings("serial")
class ContactListTypeToken extends TypeToken<List<FriendRequest>> {
	
	final ContactHandler handler;
	
	ContactListTypeToken(ContactHandler handler) {
		super();
		this.handler = handler;
	}
}
