/*
 * Checks the service that records calls. recordACall sets key mode, puts the phone off hook and
 * gives a 500 ms press, which must leave RecordingService running a MediaRecorder. The recorder is
 * reached by reflection on the service's private recorder field and inspected through its
 * Robolectric shadow. Each test ends the recording, either with the notification's stop button or
 * by letting the call go idle. It then checks that the service is gone and the recorder released,
 * including when stop throws. recordACall is public because the recordings list test reuses it.
 */
package com.allador.recording;

import static com.allador.pressmode.PressServiceTest.keyMode;
import static com.allador.pressmode.PressServiceTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.allador.host.Device;
import com.allador.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Call recording: a short press during a call records it until the stop button or the call's end. */
@RunWith(RobolectricTestRunner.class)
public class RecordingServiceTest {

    /** A short press of the jack key during a call (recording is on by default). */
    public static Device recordACall() {
        // The call state is set before the press, so the press happens during a call.
        Device device = keyMode();
        shadowOf((TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        press(device, 500);
        return device;
    }

    private static ShadowMediaRecorder recorder(Device device) throws Exception {
        // The field is read by name, so renaming it in RecordingService breaks this helper. The
        // service must be running when it is called.
        Field recorder = RecordingService.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return shadowOf((MediaRecorder) recorder.get(device.service(RecordingService.class)));
    }

    @Test
    public void recordsWithAnOngoingNotificationWhoseStopButtonEndsIt() throws Exception {
        Device device = recordACall();
        ShadowMediaRecorder recorder = recorder(device);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.VOICE_CALL, recorder.getAudioSource());
        // Exactly one file is expected in the folder, so the test relies on storage holding no
        // earlier recordings.
        File[] files = new File(Environment.getExternalStorageDirectory(), "EKeyRecorder").listFiles();
        assertEquals(1, files.length);
        // The name must be exactly 14 digits followed by .mp3, and the recorder must be writing to
        // that same path.
        assertTrue(files[0].getName().matches("\\d{14}\\.mp3"));
        assertEquals(files[0].getPath(), recorder.getOutputPath());
        NotificationManager notifications = (NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 9 is the id the ongoing notification is posted under, and tapNotification below targets
        // the same id.
        Notification ongoing = shadowOf(notifications).getNotification(9);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        device.tapNotification(9, R.id.remote_stop);
        assertNull(device.service(RecordingService.class));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(shadowOf(notifications).getNotification(9));
        // The toast joins the two strings with a comma and then appends the file's full path.
        assertEquals(device.app.getString(R.string.toast_recording_finish) + "," + device.app.getString(R.string.toast_image_location)
                + files[0].getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsTheChosenMicrophoneUntilTheCallGoesIdle() throws Exception {
        Device device = keyMode();
        // Picks the second recording source before any call, so the press records from MIC instead
        // of VOICE_CALL.
        device.step("click:recording_config");
        device.settle();
        device.step("click:mode_two");
        device.step("back");
        device.settle();
        TelephonyManager phone = (TelephonyManager) device.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        press(device, 500);
        ShadowMediaRecorder recorder = recorder(device);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        // The call going idle ends the recording on its own, with no button pressed.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        device.settle();
        assertNull(device.service(RecordingService.class));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }

    /** A recorder stopped before it got any audio: stop throws, as MediaRecorder.stop does then. */
    @Implements(MediaRecorder.class)
    public static class StoppedTooSoon extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = StoppedTooSoon.class)
    public void aRecordingWhoseStopFailsStillReleasesTheRecorder() throws Exception {
        Device device = recordACall();
        ShadowMediaRecorder recorder = recorder(device);
        // stop throws here, yet the service must still stop and the recorder must still be
        // released.
        device.tapNotification(9, R.id.remote_stop);
        assertNull(device.service(RecordingService.class));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
    }
}
