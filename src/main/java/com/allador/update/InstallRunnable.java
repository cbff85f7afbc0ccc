package com.allador.update;

/**
 * Runs on the Handler created with the updater. It closes the progress dialog before the installer
 * starts.
 */
final class InstallRunnable implements Runnable {

	InstallRunnable(AppUpdater updater) {
        this.updater = updater;
    }

	@Override
	public void run() 
	{
		updater.progressDialog.cancel();
		updater.installApk(); // install APK    
    
	}


    private final AppUpdater updater;

}
