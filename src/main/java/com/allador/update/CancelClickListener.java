package com.allador.update;

import android.content.DialogInterface;

/**
 * Cancel in the update dialog does nothing beyond closing it.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

	CancelClickListener(AppUpdater updater) {
        this.updater = updater;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
    }

    private final AppUpdater updater;

}
