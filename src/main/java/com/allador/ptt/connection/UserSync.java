/*
 * Fetches user details from the server and reports the outcome by broadcast. queryUsers starts an
 * HttpRequestThread whose reply goes to the shared UserQueryHandler. That handler fills UserCache
 * or calls markUsersOffline, and both paths end in showUpdateComplete.
 */
package com.allador.ptt.connection;

import android.content.Intent;
import android.os.Handler;

import com.allador.ptt.PttApplication;
import com.allador.ptt.domain.User;
import com.allador.ptt.net.HttpRequestThread;
import com.allador.ptt.net.RequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSync {
    /**
     * Created when the class loads, so it is bound to the looper of whichever thread first uses
     * UserSync; all queries share it.
     */
    private static Handler handler = new UserQueryHandler();

    /**
     * 0 reports users loaded into the cache; 1 reports a failed or empty query.
     */
    static void showUpdateComplete(int result) {
        Intent i = new Intent("com.allador.ptt.user.update.complete");
        i.putExtra("result", result);
        PttApplication.getInstance().getPttService().sendBroadcast(i);
    }

    /**
     * Does nothing for a null or empty list. Otherwise it marks cached users offline and
     * broadcasts result 1, as the query failed.
     */
    static void markUsersOffline(ArrayList<String> userIds) {
        if (userIds != null && userIds.size() > 0) {
            for (String id : userIds) {
                User user = UserCache.getUser(id);
                if (user != null) {
                    user.setIsOnline(false);
                    UserCache.putUser(user, false);
                }
            }
            showUpdateComplete(1);
            System.out.println(">>>>>>>>>>>>>>HttpResultError!!!");

        }
    }

    public static void queryUsers(List<String> ids) {
        if (ids != null && ids.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            // The first id goes through buildUrl and the rest follow, comma-separated: ids a, b
            // and c give the buildUrl result for a plus ",b,c".
            buffer.append(RequestUtil.buildUrl("queryUser", "u_lids", ids.get(0)));
            for (int i = 1; i < ids.size(); i++) {
                buffer.append(',').append(ids.get(i));
            }
            String url = buffer.append("," + (int) Math.random()).toString();


            HashMap<String, ArrayList<String>> paramaters = new HashMap<String, ArrayList<String>>();
            // Passing a List that is not an ArrayList fails at this cast; UserQueryHandler reads
            // an ids list from the message data.
            paramaters.put("ids", (ArrayList<String>) ids);
            HttpRequestThread httpQuereyThread = new HttpRequestThread(handler, 0, url, "get",
                    paramaters);

            httpQuereyThread.start();
        }
    }

}
