package com.allador.ptt.net;

import com.allador.ptt.PttApplication;

import java.text.SimpleDateFormat;

public class TimeLogger {
  private PttApplication app;
  private SimpleDateFormat dateFormat;

  public TimeLogger()
  {
    this.app = PttApplication.getInstance();
    this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  }

 public void logEvent(String event, int eventCode)
 {
 }
}
