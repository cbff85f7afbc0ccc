package com.allador.headset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.allador.host.Device;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void a() { Device d = new Device(); System.out.println("XX a " + MediaButtonReceiver.doubleClickHandler + " " + d.app.getSharedPreferences("x",0).getInt("k",0)); MediaButtonReceiver.doubleClickHandler = new DoubleClickActionHandler(d.app); d.app.getSharedPreferences("x",0).edit().putInt("k",5).commit(); }
    @Test public void b() { Device d = new Device(); System.out.println("XX b " + MediaButtonReceiver.doubleClickHandler+ " " + d.app.getSharedPreferences("x",0).getInt("k",0)); MediaButtonReceiver.doubleClickHandler = new DoubleClickActionHandler(d.app); d.app.getSharedPreferences("x",0).edit().putInt("k",5).commit();}
}
