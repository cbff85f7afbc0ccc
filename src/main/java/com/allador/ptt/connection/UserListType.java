/*
 * Gson type token for List<User>; UserQueryHandler passes its getType() to fromJson to parse a
 * query result.
 */
package com.allador.ptt.connection;

import com.google.gson.reflect.TypeToken;
import com.allador.ptt.domain.User;

import java.util.List;

class UserListType extends TypeToken<List<User>> {
    final UserQueryHandler handler;

    UserListType(UserQueryHandler userQueryHandler) {
        this.handler = userQueryHandler;
    }
}
