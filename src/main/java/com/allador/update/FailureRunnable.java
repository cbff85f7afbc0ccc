/*
 * Captures an updater and a string resource id so a failure can be reported whenever the runnable
 * later runs.
 */
package com.allador.update;

import android.widget.Toast;

/**
 * Runs on the Handler created with the updater. It closes the progress dialog and tells why the
 * download failed.
 */
final class FailureRunnable implements Runnable {

	FailureRunnable(AppUpdater updater, int messageId) {
        this.updater = updater;
        this.messageId = messageId;
    }

	@Override
	public void run() 
	{
		updater.progressDialog.cancel();
		Toast.makeText(updater.context, updater.context.getString(messageId), Toast.LENGTH_SHORT).show();
	}


    private final AppUpdater updater;
    /**
     * A string resource id, resolved against the updater's context only when run.
     */
    private final int messageId;

}
