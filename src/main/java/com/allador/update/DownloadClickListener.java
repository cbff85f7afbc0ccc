package com.allador.update;

import android.content.DialogInterface;

/**
 * The Download button in the update dialog starts the download and install.
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {

    DownloadClickListener(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        updater.startUpdate();
    }

    private final AppUpdater updater;

}
