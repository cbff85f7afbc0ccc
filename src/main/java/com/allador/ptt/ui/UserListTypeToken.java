/*
 * Pass getType() of an instance to Gson.fromJson to get a List of User. The constructor also takes
 * a handler, which it keeps in a field.
 */
package com.allador.ptt.ui;

import com.google.gson.reflect.TypeToken;
import com.allador.ptt.domain.User;

import java.util.List;

/**
 * Gson type token for a List of User. Subclassing keeps the generic type readable at runtime.
 */
class UserListTypeToken extends TypeToken<List<User>> {
	final SearchResultHandler handler;

	UserListTypeToken(SearchResultHandler handler) {
		this.handler = handler;
	}
}
