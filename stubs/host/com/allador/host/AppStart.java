/*
 * The start command: runs the app in its host, Robolectric, as a phone would. It taps the app's
 * icon, lets the app run, then plays the user's steps given in -Dhost.steps (comma separated),
 * printing which activity shows and writing a PNG of each screen to target/screens (or -Dhost.out).
 * Steps: see Device.step and the README. Not part of the test run.
 */
package com.allador.host;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = HostCamera.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        Device device = new Device();
        File out = new File(System.getProperty("host.out", "target/screens"));
        String steps = "launch," + System.getProperty("host.steps", "");
        String lastToast = null;
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("host: step " + step);
            Activity before = device.current();
            Dialog dialogBefore = ShadowDialog.getLatestDialog();
            device.step(step);
            device.settle();
            device.waitFor(300);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("host: toast \"" + toast + "\"");
                lastToast = toast;
            }
            Activity now = device.current();
            if (now == null) {
                System.out.println("host: no activity shows");
                continue;
            }
            System.out.println("host: shows " + now.getClass().getName() + " titled \"" + now.getTitle() + "\"");
            if (now != before || ShadowDialog.getLatestDialog() != dialogBefore || step.equals("shot")) {
                device.screenshot(out);
            }
        }
    }
}
