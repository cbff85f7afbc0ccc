/*
 * Stand-in for the phone that hosts the app: under Robolectric it does what the Android system
 * would do with what the app asks for. It launches the activities the app starts, starts and stops
 * its services, fires its alarms, runs the main looper while background threads work, and draws
 * the screen that shows to a PNG. Used by the start command (AppStart) and by the tests.
 */
package com.allador.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    /** Every intent the app started that no class of the app handles (viewers, dialer, ...). */
    public final List<Intent> handedOut = new ArrayList<Intent>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
    private final Set<Activity> stopped = new HashSet<Activity>();
    private Activity shown;
    private int shots;

    /** The phone's shared storage (/sdcard): at one path for the whole run, as the app keeps it in static fields. */
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"), "device-sdcard-" + ProcessHandle.current().pid());

    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage is there
        empty(STORAGE); // and empty on a new phone
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
    }

    /** Receivers told the network state: Android hands a new one its sticky CONNECTIVITY_ACTION after registerReceiver returns. */
    private final Set<BroadcastReceiver> toldNetwork = new HashSet<BroadcastReceiver>();

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            empty(files[i]);
            files[i].delete();
        }
    }

    /** Taps the app's icon: starts the launcher activity the manifest names. */
    public Activity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(launch);
        settle();
        return current();
    }

    /** The activity in front: the last one started that has not finished. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** Runs what is due on the main looper and serves every start/stop the app asked for, until quiet. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                busy = true;
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                startService(next);
                busy = true;
            }
            while ((next = shadowOf(app).getNextStoppedService()) != null) {
                stopService(next.getComponent() == null ? null : next.getComponent().getClassName());
                busy = true;
            }
            for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<Map.Entry<String, ServiceController<? extends Service>>>(services.entrySet())) {
                if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                    stopService(e.getKey());
                    busy = true;
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(activities)) {
                if (c.get().isFinishing() && !c.get().isDestroyed() && activities.contains(c)) {
                    destroy(stopped.remove(c.get()) ? c : surfaces(c, false).pause().stop());
                    busy = true;
                }
            }
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                if (w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) && toldNetwork.add(w.broadcastReceiver)) {
                    // The replayed broadcast is a bare intent with no extras, whereas Android's
                    // sticky CONNECTIVITY_ACTION carries extras such as EXTRA_NO_CONNECTIVITY;
                    // here only what ConnectivityManager reports tells the state.
                    w.broadcastReceiver.onReceive(w.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    busy = true;
                }
            }
            Activity front = current();
            if (front != null && front != shown) {
                if (shown != null && !shown.isDestroyed() && stopped.add(shown)) {
                    surfaces(activityController(shown), false).pause().stop();
                }
                if (stopped.remove(front)) {
                    activityController(front).restart().resume();
                }
                shown = front;
                surfaces(activityController(front), true);
                System.out.println("host: showing " + front.getClass().getName());
                busy = true;
            }
            if (!busy) {
                return;
            }
        }
    }

    /** Lets time pass, in real time for the app's threads and on the main looper's clock, firing due alarms. */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            try {
                Thread.sleep(Math.min(50, Math.max(1, end - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            fireAlarms();
            settle();
        } while (System.currentTimeMillis() < end);
    }

    private void fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            long now = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP
                    ? SystemClock.elapsedRealtime() : System.currentTimeMillis();
            if (alarm.triggerAtTime <= now && alarm.operation != null) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    /** The window of an activity that shows gets the surfaces of its SurfaceViews; one that leaves loses them. */
    private static <C extends ActivityController<? extends Activity>> C surfaces(C c, boolean ready) {
        surfaces(c.get().getWindow().getDecorView(), ready);
        return c;
    }

    private static void surfaces(View v, boolean ready) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            surfaces(((ViewGroup) v).getChildAt(i), ready);
        }
        ShadowSurfaceView.FakeSurfaceHolder holder = v instanceof SurfaceView ? shadowOf((SurfaceView) v).getFakeSurfaceHolder() : null;
        for (SurfaceHolder.Callback cb : holder == null ? new HashSet<SurfaceHolder.Callback>() : new HashSet<SurfaceHolder.Callback>(holder.getCallbacks())) {
            if (ready) {
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, PixelFormat.OPAQUE, v.getWidth(), v.getHeight());
            } else {
                cb.surfaceDestroyed(holder);
            }
        }
    }

    /** The headset key held for that long: MEDIA_BUTTON down then up, ordered broadcasts as the system sends them. */
    public void pressKey(int keyCode, long heldMillis) {
        long down = SystemClock.uptimeMillis();
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0)), null);
        waitFor(heldMillis);
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0)), null);
        settle();
    }

    /** Wi-Fi connected (1) or not (0), as ConnectivityManager tells it for TYPE_WIFI. */
    public void wifi(int state) {
        // Only what ConnectivityManager reports changes; no CONNECTIVITY_ACTION goes out, unlike a
        // real Wi-Fi change on Android, so receivers hear of it only through network() or their
        // first sticky delivery.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(state == 1 ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, state == 1));
    }

    /** Mobile data connected (1) or lost with Wi-Fi too (0): the system's CONNECTIVITY_ACTION tells the app. */
    @SuppressWarnings("deprecation")
    public void network(int state) {
        settle();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(state == 1 ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, state == 1));
        if (state == 0) {
            wifi(0);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** Taps the view with that id in the app's notification N: its click sends the PendingIntent set on it. */
    public void tapNotification(int id, int viewId) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id).contentView
                .apply(app, new FrameLayout(app)).findViewById(viewId).performClick();
        settle();
    }

    /** Taps the app's notification with that id: sends its contentIntent. */
    public void tapNotification(int id) {
        try {
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id).contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** A headset plugged in (1) or pulled out (0): the system's sticky HEADSET_PLUG broadcast. */
    @SuppressWarnings("deprecation")
    public void plug(int state) {
        // Only the "state" extra is set, whereas Android's HEADSET_PLUG also carries "name" and
        // "microphone".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        settle();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        Class<? extends Activity> cls = appClass(intent, Activity.class);
        if (cls == null) {
            handedOut.add(intent);
            System.out.println("host: handed to the system: " + intent);
            return;
        }
        // Of the launch flags, only REORDER_TO_FRONT and CLEAR_TASK are acted on; others that
        // Android honors, such as CLEAR_TOP or SINGLE_TOP, are ignored, and every activity sits in
        // one stack whatever NEW_TASK says.
        for (ActivityController<? extends Activity> c : activities) { // an activity already there is brought to the front
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && c.get().getClass() == cls && !c.get().isFinishing()) {
                activities.remove(c);
                activities.add(c);
                return;
            }
        }
        // CLEAR_TASK finishes every hosted activity even without NEW_TASK, unlike Android, which
        // acts on it only together with NEW_TASK.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : activities) {
                c.get().finish();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        // setup() creates and resumes the new activity at once, and the one it covers is paused
        // and stopped only later, in settle; on Android the leaving activity's onPause runs before
        // the new one is created.
        c.setup();
    }

    private void startService(Intent intent) {
        Class<? extends Service> cls = appClass(intent, Service.class);
        if (cls == null) {
            handedOut.add(intent);
            return;
        }
        ServiceController<? extends Service> c = services.get(cls.getName());
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls.getName(), c);
            System.out.println("host: started service " + cls.getName());
        }
        // Every start command gets flags 0 and start id 1, unlike Android, which hands each start
        // a new, rising id.
        c.withIntent(intent).startCommand(0, 1);
    }

    /** An activity's onDestroy may end the app's process (System.exit): its activities, services, receivers and dialogs go with it. */
    private void destroy(ActivityController<? extends Activity> c) {
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("process exit");
            }
        });
        try {
            c.destroy();
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t.getCause() != null && !"process exit".equals(t.getMessage())) {
                t = t.getCause();
            }
            if (!"process exit".equals(t.getMessage())) {
                throw e;
            }
            // The JVM goes on, so the app's static fields and the shared storage keep their
            // values, unlike a real process end, after which the next launch starts with fresh
            // statics.
            System.out.println("host: the app's process ended");
            activities.clear();
            stopped.clear();
            shown = null;
            services.clear();
            Set<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>(); // the manifest's stay
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                if (app.getPackageManager().queryBroadcastReceivers(new Intent().setClass(app, w.broadcastReceiver.getClass()), 0).isEmpty()) {
                    receivers.add(w.broadcastReceiver);
                }
            }
            for (BroadcastReceiver r : receivers) {
                app.unregisterReceiver(r);
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                d.dismiss();
            }
        } finally {
            System.setSecurityManager(none);
        }
    }

    private void stopService(String name) {
        ServiceController<? extends Service> c = name == null ? null : services.remove(name);
        if (c != null) {
            c.destroy();
            System.out.println("host: stopped service " + name);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> appClass(Intent intent, Class<T> kind) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(component.getClassName());
            return kind.isAssignableFrom(cls) ? (Class<? extends T>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> activityController(Activity activity) {
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) {
                return (ActivityController<Activity>) c;
            }
        }
        throw new IllegalStateException("not hosted: " + activity);
    }

    /** Writes what shows now (the front activity and a dialog over it) to dir/NN-Name.png. */
    public File screenshot(File dir) throws Exception {
        Activity front = current();
        View decor = front.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, front.getClass().getSimpleName()));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("host: wrote " + file);
        return file;
    }

    /** Plays one user step on what shows now; the README lists the steps. */
    public void step(String step) {
        Activity a = current();
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.equals("launch")) {
            launch();
        } else if (step.equals("swipe")) {
            swipe(a.getWindow().getDecorView());
        } else if (step.startsWith("click:")) {
            view(a, arg).performClick();
        } else if (step.startsWith("longclick:")) {
            view(a, arg).performLongClick();
        } else if (step.startsWith("item:")) {
            String[] p = arg.split(":");
            AdapterView<?> list = (AdapterView<?>) view(a, p[0]);
            int n = Integer.parseInt(p[1]);
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        } else if (step.startsWith("longitem:")) { // a finger held on row N of list ID
            String[] p = arg.split(":");
            AdapterView<?> list = (AdapterView<?>) view(a, p[0]);
            View row = list.getChildAt(Integer.parseInt(p[1]) - list.getFirstVisiblePosition());
            long down = SystemClock.uptimeMillis();
            float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            waitFor(ViewConfiguration.getLongPressTimeout() + 300);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        } else if (step.startsWith("type:")) {
            String[] p = arg.split("=", 2);
            ((EditText) view(a, p[0])).setText(p[1]);
        } else if (step.startsWith("menu:")) {
            shadowOf(a).clickMenuItem(id(a, arg));
        } else if (step.startsWith("dialog:")) {
            int which = arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
                    : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        } else if (step.equals("back")) { // the Back key, down then up, as the phone delivers it to the activity
            // The key goes straight to the activity even when a dialog shows, whereas on Android
            // the dialog's window receives Back first.
            KeyEvent.DispatcherState keys = new KeyEvent.DispatcherState();
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(a, keys, a);
            new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(a, keys, a);
        } else if (step.startsWith("wait:")) {
            waitFor(Long.parseLong(arg));
        } else if (step.startsWith("broadcast:")) {
            String[] p = arg.split("[?&]");
            Intent intent = new Intent(p[0]);
            for (int i = 1; i < p.length; i++) {
                intent.putExtra(p[i].substring(0, p[i].indexOf('=')), p[i].substring(p[i].indexOf('=') + 1));
            }
            app.sendBroadcast(intent);
        } else if (step.startsWith("key:")) {
            pressKey(KeyEvent.KEYCODE_HEADSETHOOK, Long.parseLong(arg));
        } else if (step.startsWith("plug:")) {
            plug(Integer.parseInt(arg));
        } else if (step.startsWith("wifi:")) {
            wifi(Integer.parseInt(arg));
        } else if (step.startsWith("net:")) {
            network(Integer.parseInt(arg));
        } else if (step.startsWith("notification:")) {
            String[] p = arg.split(":");
            if (p.length == 1) {
                tapNotification(Integer.parseInt(arg));
            } else {
                tapNotification(Integer.parseInt(p[0]), id(a, p[1]));
            }
        } else if (step.startsWith("tap:")) {
            tap(view(a, arg));
        } else if (!step.equals("shot")) {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    public static int id(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** The view with that id on the screen, or in the dialog over it. */
    public static View view(Activity a, String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(id(a, name)) : null;
        return v != null ? v : a.findViewById(id(a, name));
    }

    /** A finger's tap on the view: down then up, as its touch listener sees them. */
    public static void tap(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A slow drag from right to left across the screen, as a finger turns a page. */
    public static void swipe(View root) {
        int y = root.getHeight() / 2;
        float from = root.getWidth() * 0.9f, to = root.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 200, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 2200, MotionEvent.ACTION_UP, to, y, 0));
    }
}
