/*
 * Receives the STOP_RECORDING broadcast from the recording notification's stop button and hands it
 * to the service that registered this receiver.
 */
package com.allador.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopRecordingReceiver extends BroadcastReceiver {
  final RecordingService service;

  StopRecordingReceiver(RecordingService parent) {
    this.service = parent;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Any other action is ignored.
    if (intent.getAction().equals("STOP_RECORDING")) {
      service.stopRecording();
    }
  }
}
