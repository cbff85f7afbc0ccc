/*
 * Records audio into a timestamped file under EKeyRecorder on external storage, showing an ongoing
 * notification with a running timer and a stop button. onStart builds the recorder and registers a
 * call-state listener. Recording ends through stopRecording, which is reached from the
 * notification's STOP_RECORDING broadcast, from the listener when the phone goes idle, or from a
 * failed start. stopRecording then stops the service. onDestroy clears the shared recording flag
 * and undoes the notification, receiver and listener set up in onStart, so onStart must have run
 * first.
 */
package com.allador.recording;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.allador.common.PreferenceState;
import com.allador.main.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Service that records audio to a file
 */
public class RecordingService extends Service {
    /**
     * The same path RecordingListActivity lists files from; the two must stay in step.
     */
    private static final String recordingDir = Environment
	    .getExternalStorageDirectory() + "/EKeyRecorder/";
    private MediaRecorder recorder;
    private String fileName;
    private NotificationManager notificationManager;
    /**
     * Created once per service instance; it is registered in showRecordingNotification and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver stopReceiver = new StopRecordingReceiver(this);
    CallStateListener phoneListener;
    private TelephonyManager telephonyManager;

    @Override
    public IBinder onBind(Intent intent) {
	// Returns null because the service is started, not bound.
	return null;
    }

    @Override
    public void onCreate() {
	super.onCreate();
    }

    @Override
    public void onDestroy() {
	PreferenceState.recording = false;
	// Id 9 matches the id used when the recording notification is posted.
	notificationManager.cancel(9);
	// unregisterReceiver throws if the receiver was never registered, so this depends on onStart
	// having shown the notification.
	unregisterReceiver(stopReceiver);
	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	super.onDestroy();
    }

    /**
     * Start recording and listen for the call state
     */
    @Override
    public void onStart(Intent intent, int startId) {
	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	// notificationManager must be assigned before this call because startRecording posts the
	// notification; the phone listener is attached only after recording has started.
	startRecording();
	phoneListener = new CallStateListener(this, getApplicationContext());
	telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Display a notification in the notifications bar while Recording
     */
    private void showRecordingNotification() {
	Notification notification = new Notification();
	notification.icon = R.drawable.recording;
	notification.when = System.currentTimeMillis();
	// Ongoing plus no-clear keeps the notification in place until onDestroy cancels it.
	notification.flags = Notification.FLAG_ONGOING_EVENT;
	notification.flags |= Notification.FLAG_NO_CLEAR;

	RemoteViews contentView = new RemoteViews(getPackageName(),
		R.layout.notification);
	notification.contentView = contentView;

	// The base is the current elapsed time, so the chronometer counts up from zero; the format
	// "%s" shows just the elapsed time.
	contentView.setChronometer(R.id.remote_chronometer,
		SystemClock.elapsedRealtime(), "%s", true);

	// The stop button's broadcast uses this same action, which StopRecordingReceiver checks before
	// ending the recording.
	IntentFilter filter = new IntentFilter("STOP_RECORDING");
	registerReceiver(stopReceiver, filter);

	// FLAG_UPDATE_CURRENT reuses any existing PendingIntent for this action and replaces its
	// extras.
	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
		new Intent("STOP_RECORDING"),
		PendingIntent.FLAG_UPDATE_CURRENT);

	contentView.setOnClickPendingIntent(R.id.remote_stop, pendingIntent);

	notificationManager.notify(9, notification);
    }

    /**
     * Start recording and save to file
     */
    private void startRecording() {
	// The shared flag is set first; onDestroy resets it to false.
	PreferenceState.recording = true;

	showRecordingNotification();

	Toast.makeText(this, getString(R.string.toast_recording),
		Toast.LENGTH_SHORT).show();

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	// The name is the start time as yyyyMMddHHmmss, so two starts within the same second map to
	// one file. The .mp3 suffix is what Mp3FileFilter lists, while the data written is AMR
	// narrowband; that is why playback declares audio/amr.
	fileName = dateFormat.format(new Date()) + ".mp3";
	File file = new File(recordingDir + fileName);
	File thePath = new File(recordingDir);
	if (!thePath.exists()) {
	    thePath.mkdirs();
	}

	/**** Attribute of recording source ****/
	int recordSourceItem = getSharedPreferences("RecordingSource",
		Context.MODE_PRIVATE).getInt("RecSourceItem", 0);
	// A preference of 0 (the default) records call audio, and 1 records the microphone. The value
	// is written by the recording-source screen; any other value sets no source.
	recorder = new MediaRecorder();
	if (0 == recordSourceItem) {
	    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
	} else if (1 == recordSourceItem) {
	    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	}
	
	// MediaRecorder needs source, output format, encoder and output file set in this order before
	// prepare.
	recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	recorder.setOutputFile(file.getAbsolutePath());

	// Any failure in creating the file, preparing or starting shows an error toast and goes
	// through stopRecording, which also stops the service.
	try {
	    file.createNewFile();
	    recorder.prepare();
	    recorder.start();
	} catch (IllegalStateException e) {
	    Toast.makeText(this, getString(R.string.toast_recording_error),
		    Toast.LENGTH_LONG).show();
	    stopRecording();
	    e.printStackTrace();
	} catch (RuntimeException e) {
	    Toast.makeText(this, getString(R.string.toast_recording_error),
		    Toast.LENGTH_LONG).show();
	    stopRecording();
	    e.printStackTrace();
	} catch (IOException e) {
	    Toast.makeText(this, getString(R.string.toast_recording_error),
		    Toast.LENGTH_LONG).show();
	    stopRecording();
	    e.printStackTrace();
	}
    }

    /**
     * Stops and releases the recorder if one exists, then always stops the service; a second call
     * finds recorder null and only repeats stopService.
     */
    final void stopRecording() {
	if (recorder != null) {
	    try {
		recorder.stop();
		recorder.release();
		recorder = null;
		// On success the toast shows the full path, directory plus the timestamped file name.
		Toast.makeText(
			this,
			getString(R.string.toast_recording_finish) + ","
				+ getString(R.string.toast_image_location)
				+ recordingDir + fileName, Toast.LENGTH_LONG).show();
	    } catch (RuntimeException e) {
		// A stop that fails (nothing recorded yet) still frees the recorder.
		recorder.release();
		// Nulling the field keeps a later stopRecording call from touching the released recorder.
		recorder = null;
		Toast.makeText(this, getString(R.string.toast_recording_error),
			Toast.LENGTH_LONG).show();
		e.printStackTrace();
	    }
	}

	// Runs whether or not a recorder existed; stopping the service triggers onDestroy, which
	// removes the notification, receiver and phone listener.
	stopService(new Intent(this, RecordingService.class));
    }
}
