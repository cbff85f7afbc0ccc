/*
 * Robolectric tests for MCamera, started by a 500 ms press in press mode after the single click is
 * set to bt2. On success MCamera previews, takes the picture about a second later, saves a png
 * with a 14-digit name under EKeyCamera, toasts its path, vibrates and finishes. The CameraInUse
 * shadow and a blocking file cover the two failure paths, each ending with a failure toast and the
 * screen closed.
 */
package com.allador.camera;

import static com.allador.pressmode.PressServiceTest.keyMode;
import static com.allador.pressmode.PressServiceTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Vibrator;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.main.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Auto photo: the camera action opens MCamera, which takes one picture and closes. */
@RunWith(RobolectricTestRunner.class)
public class MCameraTest {

    /** A camera another app holds: opening it fails, as Camera.open does then. */
    @Implements(Camera.class)
    public static class CameraInUse extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    private static Activity snapshot(Device device) {
        device.step("click:singleclick");
        device.settle();
        device.step("click:bt2");
        device.step("back");
        device.settle();
        press(device, 500);
        return device.current();
    }

    @Test
    public void takesOnePictureASecondAfterItsSurfaceIsReadyThenSavesItAndCloses() {
        Device device = keyMode();
        MCamera camera = (MCamera) snapshot(device);
        // Right after the press the preview is up and the activity is not finishing; the shot
        // waits for the delay.
        assertTrue(camera.previewing);
        assertFalse(camera.isFinishing());

        // 1100 ms covers the one-second delay with margin, so the shot, save and finish have all
        // happened.
        device.waitFor(1100);
        File[] photos = new File(Environment.getExternalStorageDirectory(), "EKeyCamera").listFiles();
        assertEquals(1, photos.length);
        // Checked by pattern rather than by exact name.
        assertTrue(photos[0].getName().matches("\\d{14}\\.png"));
        assertEquals(device.app.getString(R.string.toast_opencamera_success) + "," + device.app.getString(R.string.toast_image_location)
                + photos[0].getPath(), ShadowToast.getTextOfLatestToast());
        // The vibrator shadow records the last requested duration, 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) device.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(camera.isDestroyed());
        assertNull(camera.camera);
    }

    @Test
    @Config(shadows = CameraInUse.class)
    public void aCameraThatWillNotOpenIsToldAndTheScreenCloses() {
        Device device = keyMode();
        // With the camera failing to open, the activity in front is SettingActivity again.
        assertTrue(snapshot(device) instanceof SettingActivity);
        assertEquals(device.app.getString(R.string.toast_opencamera_fail), ShadowToast.getTextOfLatestToast());
        // listFiles returns null because the folder was never created.
        assertNull(new File(Environment.getExternalStorageDirectory(), "EKeyCamera").listFiles());
    }

    /** The photo cannot be written (a file holds the folder's name): told so, not told it was taken. */
    @Test
    public void aPhotoThatCannotBeSavedIsToldAndTheScreenCloses() throws Exception {
        Device device = keyMode();
        new File(Environment.getExternalStorageDirectory(), "EKeyCamera").createNewFile();
        MCamera camera = (MCamera) snapshot(device);
        device.waitFor(1100);
        assertEquals(device.app.getString(R.string.toast_savephoto_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isDestroyed());
    }
}
