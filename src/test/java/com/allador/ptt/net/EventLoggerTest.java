/*
 * Logs in, changes the phone's call state, drops and restores the network, and exits through the
 * menu. It then reads the app's event records from the data cache, to check their order, their
 * type and text, and the format of their time stamp.
 */
package com.allador.ptt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.allador.host.Device;
import com.allador.ptt.PttApplication;
import com.allador.ptt.PttTestSupport;
import com.allador.ptt.domain.ContactInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pttserver.PttServer;

/** The walkie-talkie's record of events (t_record, shown on the record page). */
@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    private Device device;
    private PttServer server;

    @After
    public void tearDown() {
        PttTestSupport.shutdown(device, server);
    }

    @Test
    public void loginNetworkCallAndExitAreRecorded() throws Exception {
        server = PttTestSupport.server();
        PttTestSupport.account("alice", "pw1");
        device = PttTestSupport.toLogin();
        PttTestSupport.logIn(device, "alice", "pw1");
        // Off-hook is the call state behind the fourth expected row.
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Network 0 and then 1 give the three rows between the call row and the exit rows.
        device.network(0);
        device.network(1);
        device.step("menu:action_exitptt");
        device.step("dialog:positive");
        device.settle();

        // type 1 shows as "from me", 0 as "to me"; each row is stamped with its minute
        List<String> rows = new ArrayList<String>();
        for (ContactInfo r : PttApplication.getInstance().dataCache.getRecords()) {
            // The time is only checked for its yyyy-MM-dd HH:mm shape, since its value depends on
            // the clock.
            assertTrue(r.createTime, r.createTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
            rows.add(r.type + " " + r.content);
        }
        // The whole list is compared in order, so an event that is missing, extra or recorded out
        // of order fails the test.
        assertEquals(Arrays.asList("1 启动PTTService", "0 已连接GPRS", "1 登录成功", "0 手机电话通话中", "0 网络异常", "0 已连接GPRS",
                "0 网络恢复正常", "1 退出对讲机", "1 退出PTTService"), rows);
    }
}
