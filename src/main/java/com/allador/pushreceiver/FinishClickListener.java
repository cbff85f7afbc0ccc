/*
 * Closes the message screen: a click on its button finishes the NotificationActivity that created
 * this listener.
 */
package com.allador.pushreceiver;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  final NotificationActivity activity;

  FinishClickListener(NotificationActivity parent) {
    this.activity = parent;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
