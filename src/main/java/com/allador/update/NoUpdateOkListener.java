package com.allador.update;

import android.content.DialogInterface;

/**
 * OK on the no-update dialog does nothing beyond closing it.
 */
final class NoUpdateOkListener implements DialogInterface.OnClickListener {

    NoUpdateOkListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
       
    }

    private final AppUpdater updater;

}
