/*
 * Inserts one t_record row per call through the application's shared database helper, with the
 * current time formatted to the minute as createtime.
 */
package com.allador.ptt.net;

import android.content.ContentValues;

import com.allador.ptt.PttApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventLogger {
  private PttApplication app;
  private SimpleDateFormat dateFormat;

  public EventLogger()
  {
    this.app = PttApplication.getInstance();
    // Uses the default locale and time zone; with minutes only, two events in the same minute
    // share one createtime.
    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  }

 public void logEvent(String event, int eventCode)
 {
   ContentValues values = new ContentValues();
   values.put("createtime", this.dateFormat.format(new Date()));
   values.put("content", event);
   values.put("type", eventCode);
   this.app.dataCache.helper.getWritableDatabase().insert("t_record", null, values);
 }
}
