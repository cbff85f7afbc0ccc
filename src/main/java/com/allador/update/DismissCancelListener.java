package com.allador.update;

import android.content.DialogInterface;

/**
 * Cancelling the update dialog with Back or an outside touch takes no action.
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {

	DismissCancelListener(AppUpdater updater) {
        this.updater = updater;
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		
    }

    private final AppUpdater updater;

}
