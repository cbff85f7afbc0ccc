package com.allador.ptt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.PttApplication;
import com.allador.ptt.PttTestSupport;
import com.allador.ptt.domain.ContactInfo;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.net.EventLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordFragmentTest {

    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordFragment()).commit();
        }
    }

    void dump(Device device, String what) throws Exception {
        XListViewDump: {
            com.allador.ptt.ui.common.XListView l = (com.allador.ptt.ui.common.XListView) device.current().findViewById(R.id.chat_listview);
            StringBuilder b = new StringBuilder("XX " + what + " count=" + l.getCount() + " children=" + l.getChildCount());
            for (ContactInfo r : PttApplication.getInstance().dataCache.getRecords()) b.append(" | ").append(r.id).append(" ").append(r.type).append(" ").append(r.phone);
            System.out.println(b);
        }
        device.screenshot(new File("target/screens"));
    }

    @Test
    public void explore() throws Exception {
        Device device = PttTestSupport.toLogin();
        EventLogger logger = new EventLogger();
        logger.logEvent("bob  和我建立会话", AppConfig.eventTypeIncoming);
        logger.logEvent("我和bob创建会话", AppConfig.eventTypeOutgoing);
        logger.logEvent("会话结束", AppConfig.eventTypeIncoming);
        device.app.startActivity(new Intent(device.app, Host.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        device.settle();
        dump(device, "start");
        device.step("item:chat_listview:1");
        device.step("dialog:positive");
        device.settle();
        dump(device, "deleted");
        com.allador.ptt.ui.common.XListView l = (com.allador.ptt.ui.common.XListView) device.current().findViewById(R.id.chat_listview);
        l.getChildAt(1).performLongClick();
        device.step("dialog:positive");
        device.settle();
        dump(device, "cleared");
    }
}
