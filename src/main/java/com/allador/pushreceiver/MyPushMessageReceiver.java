/*
 * Turns an incoming push message into a status-bar notification. The message handler stores the
 * text in PushConfig.message and posts a notification. Tapping that notification opens
 * NotificationActivity, which reads the same shared field back. The other overridden callbacks
 * have empty bodies.
 */
package com.allador.pushreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.allador.main.R;

import java.util.List;

public class MyPushMessageReceiver extends com.baidu.c.a.a {
  public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

  /**
   * Set on each message callback before showNotification runs, because showNotification reads it
   * for the system service and strings; it stays null until the first message arrives.
   */
  private Context context;

  /*
   * Stores the pushed message and shows it as a notification
   */
  @Override
  public void a(Context context, String message, String customContent) {
    this.context = context;
    // Stored before the notification is posted so NotificationActivity finds the text when opened;
    // a later message overwrites an earlier one.
    PushConfig.message = message;
    showNotification(message);
  }

  private void showNotification(String message) {
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    Notification notification =
        new Notification(R.drawable.ic_launcher, context.getString(R.string.notifi_title),
            System.currentTimeMillis());
    // Auto-cancel removes the notification once it is tapped; sound and vibration are added to
    // whatever defaults were already set.
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    notification.defaults = notification.defaults | Notification.DEFAULT_SOUND
    | Notification.DEFAULT_VIBRATE;
    CharSequence contentTitle = context.getString(R.string.notifi_title);
    Intent notificationIntent = new Intent(context, NotificationActivity.class);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
    notification.setLatestEventInfo(context, contentTitle, message, contentIntent);
    // The fixed id 2 means a new message replaces the previous notification instead of adding a
    // second one.
    notificationManager.notify(2, notification);
  }

  /**
   * The remaining callbacks have no body, so their results have no effect on the notification.
   */
  @Override
  public void a(Context context, int errorCode, String appId, String userId, String channelId,
      String requestId) {
  }

  @Override
  public void a(Context context, int errorCode, String requestId) {
  }

  @Override
  public void a(Context context, String title, String description, String customContent) {
  }

  @Override
  public void a(Context context, int errorCode, List<String> successTags, List<String> failTags,
      String requestId) {
  }

  @Override
  public void b(Context context, int errorCode, List<String> successTags, List<String> failTags,
      String requestId) {
  }

  @Override
  public void a(Context context, int errorCode, List<String> tags, String requestId) {
  }

}
