/*
 * Handles a hardware key press by running an action the user configured, then waking and unlocking
 * the device. Each start command goes through onStart. It records the keyguard and screen state,
 * reads the key mode and click type, and hands off to dispatchPreferredAction. That method maps a
 * stored action id to one private helper: camera, image capture, dialer, lock, home, memory clear,
 * screenshot, push-to-talk screen or an installed app. onStart then registers a screen-off
 * receiver, wakes the screen for five seconds if it was off, and lifts the keyguard while the
 * device is locked. onDestroy undoes the receiver, wake lock and keyguard lock.
 */
package com.allador.screenservice;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.allador.camera.MCamera;
import com.allador.main.LockReceiver;
import com.allador.main.R;
import com.allador.ptt.LoginActivity;
import com.allador.ptt.PTTMainActivity;
import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ScreenService extends Service {

	/**
	 * Read once per onStart, before any wake lock is taken, so they describe the device as it was
	 * when the key was pressed.
	 */
	private boolean keyguardRestricted;
	private boolean screenOn;
	/**
	 * Null means not held; onStart creates each at most once, and onDestroy releases it and sets
	 * it back to null so a later start can create it again.
	 */
	private KeyguardLock keyguardLock = null;
	private WakeLock wakeLock = null;
	private PowerManager powerManager;
	KeyguardManager keyguardManager;
	/**
	 * Taken from the intent's "click" extra. 1 selects the single-press preference keys and 2 the
	 * double-press keys, but only when ekeyMode is 2.
	 */
	private int clickMode = 0;
	/**
	 * Set only in mode 1, from the "screenmode" extra; any non-zero value suppresses the action
	 * for that press.
	 */
	private int screenMode = 0;
	private DevicePolicyManager devicePolicyManager;
	private ComponentName adminComponent;
	/**
	 * Stored under "EKEYMODE" with default 0; the dispatcher acts only for 1 and 2, and
	 * openPttScreen only for 2.
	 */
	private int ekeyMode;
	private SharedPreferences prefs;
	/**
	 * Overwritten by every screenshot, so it always holds the most recent file name.
	 */
	private static String currentFileName;
	/**
	 * The static directory string is initialized at class load, so it is already set when this
	 * instance field is built.
	 */
	private File screenshotDirFile = new File(screenshotDir);
	/**
	 * The trailing slash lets a file name be appended directly to form the screencap output path.
	 */
	private static final String screenshotDir = Environment
			.getExternalStorageDirectory() + "/EKeyScreen/";
	private BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
	/**
	 * Guards unregisterReceiver in onDestroy, which throws if the receiver was never registered.
	 */
	private boolean screenOffRegistered = false;
	/**
	 * Produces 14 digits from year down to second, so file names sort by capture time.
	 */
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	@Override
	public IBinder onBind(Intent intent) {
		// Works only as a started service; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		// mkdir creates only the last path element, and its false result when the directory
		// already exists is ignored.
		screenshotDirFile.mkdir();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d("ScreenService", "!!!!!ScreenService OnDestroy");
		if (screenOffRegistered) {
			unregisterReceiver(screenOffReceiver);
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, LockReceiver.class);
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Both values are read before the wake lock below turns the screen on; otherwise screenOn
		// would read true after the wake-up.
		keyguardRestricted = keyguardManager.inKeyguardRestrictedInputMode();
		screenOn = powerManager.isScreenOn();
		// With a null intent, only the state snapshot above runs.
		if (intent != null) {
			clickMode = intent.getIntExtra("click", 0);
			Bundle bundle = intent.getExtras();
			prefs = getSharedPreferences("EkeyMode", Context.MODE_PRIVATE);
			ekeyMode = prefs.getInt("EKEYMODE", 0);
			if (1 == ekeyMode) {
				screenMode = bundle.getInt("screenmode");
			}

			// Mode 1 dispatches only when screenMode is 0. Every other mode dispatches, and the
			// dispatcher itself ignores modes other than 1 and 2.
			if (1 == ekeyMode) {
				if (screenMode == 0) {
					dispatchPreferredAction();
				}
			} else {
				dispatchPreferredAction();
			}

			registerReceiver(screenOffReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
			screenOffRegistered = true;

			// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE
			// keeps it lit briefly afterwards. Because the lock is not reference counted, one
			// release frees it, and the 5000 ms timeout frees it even without onDestroy.
			if (!screenOn && wakeLock == null) {
				wakeLock = powerManager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.ON_AFTER_RELEASE,
						"My Tag");
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire(5000L);
			}

			// The keyguard is disabled only when the device was locked at the press and the "lock"
			// preference is true; the preference defaults to true when unset.
			if (keyguardRestricted) {
				SharedPreferences prefs = getSharedPreferences(
						"preference_file", Context.MODE_PRIVATE);
				if (prefs.getBoolean("lock", true)) {
					if (keyguardLock == null) {
						keyguardLock = keyguardManager.newKeyguardLock("");
						keyguardLock.disableKeyguard();
					}
				}
			}
		}
	}

	// Runs the action configured for the key press; any unlisted non-zero id launches the chosen app
	private void dispatchPreferredAction() {
		SharedPreferences prefs = this.getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
		// Mode 1 always reads the single-press key. Mode 2 picks the key set by clickMode. For
		// example, with mode 2, clickMode 2 and doubleclick_spinnerDefault 8, the trace reaches
		// takeScreenshot.
		if (1 == ekeyMode) {
			int action = prefs.getInt("spinnerDefault", 0);
			// Id 0 means no action is assigned.
			if (action != 0) {
				if (2 == action) {
					startCamera();
				} else if (5 == action) {
					startImageCapture();
				} else if (3 == action) {
					startDialer();
				} else if (9 == action) {
					lockScreen();
				} else if (6 == action) {
					goHome();
				} else if (7 == action) {
					clearMemory();
				} else if (8 == action) {
					takeScreenshot();
				} else if (4 == action) {
					openPttScreen();
				} else {
					// Any non-zero id that is not listed, such as 1, falls through to launching
					// the stored package.
					prefs = this.getSharedPreferences(
							"preference_appdetail", Context.MODE_PRIVATE);
					String packageName = prefs.getString(
							"package_name", null);
					if (packageName != null) {
						launchApp(packageName);
					}
				}
			}
		}
		else if (2 == ekeyMode) {
			if (1 == clickMode) {
				int action = prefs.getInt("spinnerDefault", 0);
				if (action != 0) {
					if (2 == action) {
						startCamera();
					} else if (5 == action) {
						startImageCapture();
					} else if (3 == action) {
						startDialer();
					} else if (9 == action) {
						lockScreen();
					} else if (6 == action) {
						goHome();
					} else if (7 == action) {
						clearMemory();
					} else if (8 == action) {
						takeScreenshot();
					} else if(4 == action) {
						openPttScreen();
					} else {
						prefs = this
								.getSharedPreferences(
										"preference_appdetail",
										Context.MODE_PRIVATE);
						String packageName = prefs.getString(
								"package_name", null);
						if (packageName != null) {
							launchApp(packageName);
						}
					}
				}
			}
			else if (2 == clickMode) {
				// Double presses keep their own action id and package name under separate keys and
				// a separate preference file.
				int action = prefs.getInt("doubleclick_spinnerDefault", 0);
				if (action != 0) {
					if (2 == action) {
						startCamera();
					} else if (5 == action) {
						startImageCapture();
					} else if (3 == action) {
						startDialer();
					} else if (9 == action) {
						lockScreen();
					} else if (6 == action) {
						goHome();
					} else if (7 == action) {
						clearMemory();
					} else if (8 == action) {
						takeScreenshot();
					} else if(4 == action){
						openPttScreen();
					}else {
						prefs = this
								.getSharedPreferences(
										"doubleclick_preference_appdetail",
										Context.MODE_PRIVATE);
						String packageName = prefs
								.getString(
										"double_package_name",
										null);
						if (packageName != null) {
							launchApp(packageName);
						}
					}
				}
			}
		}
	}

	private void launchApp(String packageName) {
		// A null or empty package name does nothing.
		if (packageName != null && !"".equals(packageName)) {
			// getLaunchIntentForPackage returns null for a package that has no launcher activity,
			// so setFlags throws and the catch shows the failure toast.
			try {
				Intent intent = this.getPackageManager()
						.getLaunchIntentForPackage(packageName);
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context;
				// every launcher below sets it for the same reason.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						getString((R.string.screenservice_start_failed)), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void startCamera() {
		Intent intent = new Intent(this, MCamera.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startImageCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void startDialer() {
		// The empty "tel:" number opens the dialer with no number filled in.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void lockScreen() {
		// Acts only if the screen was on at the press, so a press that woke the device does not
		// lock it again.
		if (screenOn) {
			try {
				// lockNow requires an active device admin. Without one, the user is sent to the
				// admin request screen, and this press does not lock.
				if (devicePolicyManager.isAdminActive(adminComponent)) {
					devicePolicyManager.lockNow();
				} else {
					requestDeviceAdmin();
				}
			} catch (Exception e) {
				Toast.makeText(
						getApplicationContext(),
						"\u7487\u5cf0\u6e6a\u93b5\u5b2b\u6e80->\u7039\u590a\u53cf\u935c\u5c84\u6ba3\u7ec9\ufffd>\u7481\u60e7\ue638\u7ee0\uff04\u608a\u9363\ufffd\u95b2\u5c84\u6f70\u95b2\u5d86\u67ca\u5a75\ufffd\u693f\u5bf0\ue1c0\u656d",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void requestDeviceAdmin() {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Names LockReceiver as the admin component the user is asked to activate.
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "\u6d93\ufffd\u656d\u95bf\u4f78\u7746");
		startActivity(intent);
	}

	private void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Integer division truncates to whole megabytes; for example, 1,572,864,000 available bytes /
	 * 1,048,576 gives 1500.
	 */
	private long getAvailMemoryMb(Context context) {
		long availableSize = 0;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		availableSize = mi.availMem / (1024 * 1024);

		return availableSize;
	}

	private void openPttScreen() {
		// Push-to-talk is reachable only in key mode 2; any other mode shows a toast instead.
		if(2 == ekeyMode){
			PTTService service = ((PttApplication)getApplicationContext()).getPttService();
			if(service == null){
				Intent loginIntent = new Intent(getBaseContext(),LoginActivity.class);
		        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(loginIntent);
			}else{
				// Login state 4 opens the main screen, and REORDER_TO_FRONT brings an existing
				// instance forward. Any other state, or no service at all, opens the login screen.
				if(4 == service.getLoginState()){
			        Intent intent = new Intent(getBaseContext(),PTTMainActivity.class);
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			        startActivity(intent);
				}else{
					Intent loginIntent = new Intent(getBaseContext(),LoginActivity.class);
			        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(loginIntent);
				}
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.software_no_talk_func), Toast.LENGTH_SHORT).show();
		}
	}

	// Captures the screen through a root shell running screencap
	private void takeScreenshot() {
		OutputStream out = null;
		// The name is fixed before the command is built, so the success toast reports the same
		// path screencap wrote.
		currentFileName = timestampFormat.format(new Date()) + ".png";
		Process process = null;
		try {
			// su starts a root shell that reads its commands from stdin. Closing the stream after
			// writing ends the shell's input, so it runs the single command and exits, letting
			// waitFor return.
			process = Runtime.getRuntime().exec("su", null, null);
			out = process.getOutputStream();
			String command = "/system/bin/screencap -p " + screenshotDir
					+ currentFileName + "";
			out.write(command.getBytes());
			out.flush();
			out.close();

			process.waitFor();
			int execResult = process.waitFor();
			// Exit code 0 reports success with the file path, and 1 reports that root was refused;
			// any other code shows no toast.
			if (0 == execResult) {
				String toastMessage = getString((R.string.toast_screenshot_success)) + "," + getString(R.string.toast_image_location) + screenshotDir + currentFileName;
				Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
			} else if (1 == execResult) {
				Toast.makeText(this, getString(R.string.toast_getroot_failed),
						Toast.LENGTH_LONG).show();
			}
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.toast_screenshot_failed),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} catch (InterruptedException e) {
			Toast.makeText(this, getString(R.string.toast_screenshot_failed),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
			// Closing the already closed stream again is harmless, and destroy ends the su process
			// if it is still running.
			try {
				if (out != null) {
					out.close();
					out = null;
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.toast_screenshot_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void clearMemory() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> applist = activityManager
				.getRunningAppProcesses();
		List<RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);

		// Free memory is sampled before and after the kills so the toast can report the difference
		// in megabytes.
		long oldSize = getAvailMemoryMb(getApplicationContext());

		int killAppCount = 0;
		if (applist != null) {
			for (int i = 0; i < applist.size(); i++) {
				RunningAppProcessInfo appInfo = applist.get(i);

				// Only processes less important than visible ones are killed
				if (appInfo.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					String[] pkgList = appInfo.pkgList;
					// killAppCount counts packages, not processes; one process that hosts three
					// packages adds 3.
					for (int j = 0; j < pkgList.length; j++) {
						activityManager.killBackgroundProcesses(pkgList[j]);
						killAppCount++;
					}
				}
			}
		}

		long newSize = getAvailMemoryMb(getApplicationContext());
		// Both readings are truncated megabytes, so a gain below 1 MB can show as 0. Memory also
		// changes for other reasons between the samples.
		String toastMessage = getString(R.string.screenservice_memory_clear) + killAppCount + getString(R.string.screenservice_memory_process) + "," + getString(R.string.screenservice_memory_release) + " "
				+ (newSize - oldSize) + 'M' + " " + getString(R.string.screenservice_memory_ram);
		Toast.makeText(getApplicationContext(), toastMessage,
				Toast.LENGTH_LONG).show();
	}
}
