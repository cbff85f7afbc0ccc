package com.allador.update;

import android.os.Environment;

import com.allador.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the APK to external storage off the main thread, then posts the install, or a failure's
 * message, through the updater's Handler.
 */
class ApkDownloadThread extends Thread {

	ApkDownloadThread(AppUpdater updater, String url) {
        super();
        this.updater = updater;
        this.url = url;
    }

	@Override
	public void run() {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		FileOutputStream fos  = null;
		 
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			long length = httpEntity.getContentLength();
			long free = updater.getFreeSdSpace();
			InputStream is = httpEntity.getContent();
			if (!updater.isSdCardMounted()) {
				// The toast shows on the main thread, which also closes the progress dialog.
				updater.postFailure(R.string.update_no_sdcard);
				return;
			} 
			long apkSizeMb = length / 1024 / 1024; 
			long freeSizeMb = free / 1024 / 1024;
			System.out.println("Download the APK size" + apkSizeMb);
			System.out.println("SD card freeSize" + freeSizeMb);
			// Allows 2 MiB of slack: 10 MiB against 9 MiB free passes, and 12 MiB fails. An
			// unknown length of -1 always passes here.
			if (length > free + 2 * 1024 * 1024) {
				updater.postFailure(R.string.update_sdcard_full);
				return;
			}
			if ((is != null) && Environment.getExternalStorageDirectory() != null) 
			{ 
				File file = new File(Environment.getExternalStorageDirectory(), "newekey.apk");
			
				fos = new FileOutputStream(file);
				int downloaded = 0;
	
				byte[] temp = new byte[1024];
				int i = 0;
				while ((i = is.read(temp)) != -1) {
					downloaded += i;
					fos.write(temp, 0, i);
				}
	
				// Install only when the bytes read equal Content-Length. A short read, or a length
				// of -1, leads to the failure toast.
				if (downloaded == length) {
					updater.postInstall(); // 安装程序
				} else {
					updater.postFailure(R.string.update_failed);
				}
			} 
		} catch (ClientProtocolException e) {
			updater.postFailure(R.string.update_failed);
			e.printStackTrace();
		} catch (IOException e) {
			updater.postFailure(R.string.update_failed);
			e.printStackTrace();
		}
		finally {
			// Runs whether or not the download finished, so the output file is always closed and
			// the connection released.
			try {
				if(fos!=null) {
					fos.flush();
					fos.close();
				}
			} catch(IOException ex) {
				ex.printStackTrace();
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

    private final AppUpdater updater;
    private final String url;

}
