/*
 * Sends two push broadcasts and checks three things: only one notification remains, tapping it
 * opens NotificationActivity with the second message's text, and that screen's OK button finishes
 * the activity.
 */
package com.allador.pushreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.allador.host.Device;
import com.allador.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push message: its notification, and the screen its tap opens. */
@RunWith(RobolectricTestRunner.class)
public class MyPushMessageReceiverTest {

    @Test
    public void latestMessageReplacesTheNotificationAndItsTapShowsItUntilOk() {
        Device device = new Device();
        device.launch();
        device.step("broadcast:com.allador.push.MESSAGE?message=First");
        // The second message carries an empty custom_content object, and its text is the one the
        // notification and the screen must show.
        device.step("broadcast:com.allador.push.MESSAGE?message=Meeting at 10&custom_content={}");
        device.settle();
        NotificationManager nm = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        device.step("notification:2");
        Activity shown = device.current();
        assertTrue(shown instanceof NotificationActivity);
        assertEquals("Meeting at 10", ((TextView) shown.findViewById(R.id.notifi_content)).getText().toString());
        device.step("click:notifi_ok");
        device.settle();
        // isDestroyed shows that the OK click finished the activity rather than only hiding it.
        assertTrue(shown.isDestroyed());
    }
}
