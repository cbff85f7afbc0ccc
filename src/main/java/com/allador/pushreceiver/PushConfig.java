/*
 * Holds static state shared by the push classes and looks up manifest meta-data.
 */
package com.allador.pushreceiver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PushConfig {
  public static String placeholder = "";
  /**
   * Written by the push receiver and read by NotificationActivity; it starts empty, so the screen
   * shows no text before any message.
   */
  public static String message = "";

  /**
   * Returns the string meta-data stored under metaName in the app's manifest. It returns null when
   * either argument is null, the package is not found, there is no meta-data bundle or the key is
   * absent.
   */
  public static String readMetaData(Context context, String metaName) {
    String metaValue = null;

    if (null == context || null == metaName) {
      return metaValue;
    } else {
      try {
        ApplicationInfo appInfo =
            context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        Bundle bundle = null;

        if (null != appInfo) {
          bundle = appInfo.metaData;
        }

        if (null != bundle) {
          metaValue = bundle.getString(metaName);
        }
      } catch (PackageManager.NameNotFoundException e) {
        metaValue = null;
      }
      return metaValue;
    }
  }
}
