/*
 * Shows the last pushed message. On creation it inflates the pushnotification layout and fills the
 * text view from PushConfig.message. It also wires the OK button to a FinishClickListener that
 * closes the screen.
 */
package com.allador.pushreceiver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.allador.main.R;

public class NotificationActivity extends Activity {
  private TextView messageView;
  private Button okButton;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pushnotification);
    messageView = (TextView) findViewById(R.id.notifi_content);
    okButton = (Button) findViewById(R.id.notifi_ok);
    messageView.setText(PushConfig.message);
    okButton.setOnClickListener(new FinishClickListener(this));
  }
}
