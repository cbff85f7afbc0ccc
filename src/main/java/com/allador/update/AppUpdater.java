package com.allador.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.widget.Toast;

import com.allador.main.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a remote version file, offers the download, and installs the fetched APK only if it
 * matches this app's package and signatures.
 */
public class AppUpdater {
	Context context;
	public ProgressDialog progressDialog; 
	private int remoteVerCode = 0; 
	private String remoteVerName = "";
	private Handler handler = new Handler();
	
	
	public AppUpdater(Context context) {
		this.context = context;
	}
	
	private void startDownload(String url) {
		progressDialog.show();
		new ApkDownloadThread(this, url).start();
	}
	
	/**
	 * A successful fetch of an empty array still returns true and leaves remoteVerCode at its
	 * previous value, which starts at 0.
	 */
	private boolean loadRemoteVersion()  {
		boolean ret = false;
		try {
			String jsonUrl = "http://www.vendor.example/uploads/soft/ekey/ver.json";
			String result = RemoteFetcher.fetch(jsonUrl);
			if (!RemoteFetcher.failed) {
				JSONArray jsonObjs = new JSONArray(result);
				if (jsonObjs.length() > 0) {
					JSONObject jsonObj = jsonObjs.getJSONObject(0);
					try { 
						remoteVerCode  = Integer.parseInt(jsonObj.getString("verCode"));
						remoteVerName  = jsonObj.getString("verName");
					} catch(Exception e) {
						// A missing or non-numeric version field resets both values and returns
						// false, so checkUpdate returns "" and shows nothing.
						remoteVerCode  = -1;
						remoteVerName  = "";
						return ret;
					}
				}
				ret = true;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
        return ret;
	}
	
	 
	private String showNoUpdateDialog() { 
		String currentVersion = AppVersion.getVersionName(context);
		StringBuffer sb = new StringBuffer(); 
		sb.append(context.getString(R.string.update_current_version)).append(currentVersion); 
		sb.append("\r\n" + context.getString(R.string.update_no_newversion)); 
		Dialog dialog = new AlertDialog.Builder(context).setIcon(R.drawable.update_dialog)
		.setTitle(context.getString(R.string.update_software))
		.setMessage(sb.toString())
		.setPositiveButton(context.getString(R.string.button_sure), new NoUpdateOkListener(this))
		.create(); 
		// "n" means nothing newer was found; showUpdateDialog returns "y" when a newer version
		// exists.
		return  "n"; 
	} 
	
    private String showUpdateDialog() { 
    	String currentVersion = AppVersion.getVersionName(context);
		StringBuffer sb = new StringBuffer(); 
		sb.append(context.getString(R.string.update_current_version)).append(currentVersion);
		sb.append("\r\n" + context.getString(R.string.update_new_version)).append(remoteVerName);
		sb.append("\r\n"); 
		sb.append("\r\n" + context.getString(R.string.update_download_newversion)); 
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.update_software))
		.setIcon(R.drawable.update_dialog)
		.setMessage(sb.toString())
		.setPositiveButton(context.getString(R.string.button_download), new DownloadClickListener(this))
		.setNegativeButton(context.getString(R.string.button_cancel), new CancelClickListener(this))
		.create();
		dialog.setOnCancelListener(new DismissCancelListener(this));
		return "y"; 
    } 
    
	/**
	 * Type 0 reports both outcomes; any other type answers only when a newer version exists.
	 * Returns "" if the version file cannot be loaded.
	 */
	public String checkUpdate(int type) 
	{ 
		String ret = ""; 
		boolean loadSuccess = this.loadRemoteVersion(); 
		if(loadSuccess) { 
			int currentVersion = AppVersion.getVersionCode(context);
			if(type == 0) {
				// Only a strictly greater remote code counts, so an equal code is treated as up to
				// date.
				if(remoteVerCode > currentVersion) 
				{ 
					ret = showUpdateDialog();
				}
				else {
					ret = showNoUpdateDialog(); 
				}
			 } 
			else { 
				if(remoteVerCode > currentVersion) 
				{ 
					ret = showUpdateDialog();
				} 
			} 
		} 
		return ret;
	}
	
    public void startUpdate() {
    
    	// The download thread and InstallRunnable both cancel this dialog, so it must exist before
    	// startDownload runs.
    	progressDialog = new ProgressDialog(context); 
		progressDialog.setTitle("  " + context.getString(R.string.update_downloading) + "     "); 
		progressDialog.setMessage(context.getString(R.string.update_download_waiting)); 
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false); 
		startDownload("http://www.vendor.example/uploads/soft/ekey/ekey.apk");
    	
    }
    
    final void postInstall() 
	{ 
		handler.post(new InstallRunnable(this));	
	}
	
	/** Closes the progress dialog and shows the message, on the thread that made the updater. */
	final void postFailure(int messageId) 
	{ 
		handler.post(new FailureRunnable(this, messageId));	
	}
	
	final boolean isSdCardMounted() 
	{ 
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	} 
	
	/**
	 * Returns free external storage in bytes, or 0 when it is not mounted. For example, 25000
	 * available blocks of 4096 bytes give 102,400,000 bytes.
	 */
	final long getFreeSdSpace() 
	{ 
		String status = Environment.getExternalStorageState();
		long freeSize  = 0;
		if(status.equals(Environment.MEDIA_MOUNTED)) { 
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			freeSize = availableBlocks * blockSize;
		} 
		return freeSize; 
	}
	 
	final void installApk() 
	{ 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment
				.getExternalStorageDirectory(), "newekey.apk");
		// A package name or signature set that differs from the installed app aborts the install
		// and deletes the file, so it is not reused.
		if (!isSignedAsInstalledApp(file)) {
			file.delete();
			Toast.makeText(context, context.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
			return;
		}
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Any exception, or a missing or empty signature list, returns false.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores signature order and duplicates, but every signature must
			// match on both sides.
			return new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
