package com.allador.ptt.connection;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.allador.ptt.domain.User;

import java.util.ArrayList;

/**
 * A null result or one shorter than 5 characters counts as failure. It broadcasts 1, then
 * markUsersOffline broadcasts 1 again if any ids came back.
 */
class UserQueryHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        String result = (String) msg.obj;
        ArrayList<String> userIds = msg.getData().getStringArrayList("ids");

        Gson gson = new Gson();
        if (result == null) {
            UserSync.showUpdateComplete(1);
            UserSync.markUsersOffline(userIds);

        } else {
            if (result.length() < 5) {
                UserSync.showUpdateComplete(1);
                UserSync.markUsersOffline(userIds);
                return;
            }

            // Each parsed user replaces or joins the cache. An empty list, or a result that is no
            // list of users, is handled like a failure.
            ArrayList<User> list;
            try {
                list = gson.fromJson(result, new UserListType(this).getType());
            } catch (JsonSyntaxException e) {
                list = new ArrayList<User>();
            }
            if (list.size() > 0) {
                for (User user : list) {
                    UserCache.putUser(user, false);
                }

                UserSync.showUpdateComplete(0);
            } else {
                UserSync.showUpdateComplete(1);
                UserSync.markUsersOffline(userIds);
            }

        }
    }
}
