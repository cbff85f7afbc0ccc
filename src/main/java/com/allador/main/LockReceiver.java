package com.allador.main;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin component; once the user activates it, ScreenService can lock the screen.
 */
public class LockReceiver extends DeviceAdminReceiver {
}
