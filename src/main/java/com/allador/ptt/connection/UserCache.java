/*
 * Keeps a process-wide list of User objects looked up by user id. putUser replaces a matching
 * entry or appends one. isOnline and getSessionId answer from the cache; on a miss they either
 * start a query through UserSync, whose handler later fills the cache, or store a bare User for
 * the id, and meanwhile return a default.
 */
package com.allador.ptt.connection;

import com.allador.ptt.domain.User;

import java.util.ArrayList;
import java.util.List;

public class UserCache {
    private static ArrayList<User> users = new ArrayList<User>();

    public static User getUser(String userId) {
        return findUser(users, userId);
    }

    public static User findUser(ArrayList<User> list, String userId) {
        if (null == userId || null == list ||list.size() <= 0) {
            return null;
        }
        for (User user : list) {
            if (null != user && null != user.getUserId() && user.getUserId().equals(userId)) {
                return user;
            }
        }

        return null;
    }

    /**
     * User.isSameUser decides the match, so a user already cached is replaced in place rather than
     * added twice.
     */
    public static void putUser(User user, boolean display) {
        for (int i = 0; i < users.size(); i++) {
            if (User.isSameUser(users.get(i), user)) {
                users.set(i, user);
                return;
            }
        }
        users.add(user);
    }

    public static boolean isOnline(String userId, boolean isQuery) {
        User user = getUser(userId);
        if (user == null) {
            List<String> ids = new ArrayList<String>();
            ids.add(userId);
            if (isQuery) {
                UserSync.queryUsers(ids);
            } else {
                putUser(new User(userId), false);
            }
            // A miss reports offline even though a query may be on its way.
            return false;
        }
        return user.isOnline();
    }

    public static int getSessionId(String userId, boolean isQuery) {
        User user = getUser(userId);
        if (user == null) {
            List<String> ids = new ArrayList<String>();
            ids.add(userId);

            if (isQuery) {
                UserSync.queryUsers(ids);
            } else {
                putUser(new User(userId), false);
            }
            // 65535 is the result for any user not yet cached, whichever branch runs.
            return 65535;
        }
        return user.getSessionid();
    }
}
