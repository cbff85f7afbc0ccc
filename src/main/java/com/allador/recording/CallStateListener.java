/*
 * Stops the recording service when the phone returns to the idle state, which is reached when a
 * call ends; other call states are passed on unchanged.
 */
package com.allador.recording;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {
  final RecordingService service;

  public CallStateListener(RecordingService parent, Context context) {
    this.service = parent;
  }

  @Override
  public void onCallStateChanged(int state, String incomingNumber) {
    switch (state) {
      // Only idle stops recording; ringing and off-hook states fall through to the default branch
      // and do nothing here.
      case TelephonyManager.CALL_STATE_IDLE:
        service.stopRecording();
        break;
      default:
        break;
    }
    super.onCallStateChanged(state, incomingNumber);
  }
}
