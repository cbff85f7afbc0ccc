/*
 * Entry screen that shows a paged guide on first run and otherwise applies the saved key mode at
 * once. The mode is kept in the "EkeyMode" preferences under "EKEYMODE". applyKeyMode stores it,
 * starts PressService for 1 or HeadsetService for 2, then opens SettingActivity and finishes.
 * Reaching the guide's last page calls onLastPageReached, which picks mode 2. Any other mode value
 * shows a dialog whose button listeners receive this activity.
 */
package com.allador.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.allador.advertising.GuideScrollLayout;
import com.allador.advertising.PageScrollListener;
import com.allador.headset.HeadsetService;
import com.allador.pressmode.PressService;
import com.allador.pushreceiver.PushConfig;

import java.util.Locale;

public class MainActivity extends ActionBarActivity implements PageScrollListener {
    
    /**
     * Set in onCreate before applyKeyMode can run, which relies on it.
     */
    private SharedPreferences modePrefs;
    private GuideScrollLayout guideLayout;
    
    /**
     * Empty, so selecting a guide page has no effect.
     */
    private void onGuidePageChanged(int curId) {
    }
    
    /**
     * Must run after setContentView so the guide view exists; registering this activity routes
     * page changes and the last page event back here.
     */
    private void initGuideLayout() {
        guideLayout = (GuideScrollLayout) findViewById(R.id.id_guide_scrolllayout);
        guideLayout.setScrollListener(this);
    }
    
    final void applyKeyMode(int mode) {
        // The mode is stored before branching, so even a value that only shows the dialog is saved
        // and read back on the next launch.
        modePrefs.edit().putInt("EKEYMODE", mode).commit();
        if (1 == mode) {
            // 点击跳转至普通按键功能
            Intent startPress = new Intent(this, PressService.class);
            startService(startPress);
        } else if (2 == mode) {
            // 点击跳转至耳机按键
            Intent startHeadset = new Intent(this, HeadsetService.class);
            startService(startHeadset);
        } else {
            // Modes other than 1 and 2 stop here without opening settings or finishing this
            // activity.
            showJumpDialog();
            return;
        }
        Intent setting = new Intent(this, SettingActivity.class);
        startActivity(setting);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }
    
    @Override
    public void onLastPageReached() {
        // The guide offers no choice: finishing it always selects headset mode 2.
        applyKeyMode(2);
    }
    
    @Override
    public void onPageSelected(int id) {
        onGuidePageChanged(id);
    }
    
    protected void showJumpDialog() {
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_jump_title))
                .setMessage(getString(R.string.dialog_jump_message)).setIcon(R.drawable.icon_dialog)
                .setCancelable(false).setPositiveButton(getString(R.string.dialog_jump_I), new MainModeOneListener(this))
                .setNegativeButton(getString(R.string.dialog_jump_II), new MainModeTwoListener(this)).create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        
        // The thread policy logs disk reads, disk writes and network use on this thread; the VM
        // policy logs leaked SQLite objects and then kills the process.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyLog().penaltyDeath().build());
        setContentView(R.layout.travel_guide);
        modePrefs = getSharedPreferences("EkeyMode", MODE_PRIVATE);
        com.baidu.b.a.c.a(getApplicationContext(), 0, PushConfig.readMetaData(getApplicationContext(), "api_key"));

        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.img_one);
        RelativeLayout layout_two = (RelativeLayout) this.findViewById(R.id.img_two);
        // Country "CN" selects the one/two backgrounds; any other country code, including an empty
        // one, selects the _en images.
        if (Locale.getDefault().getCountry().equals("CN")) {
            layout.setBackgroundResource(R.drawable.one);
        	layout_two.setBackgroundResource(R.drawable.two);
        } else {
            layout.setBackgroundResource(R.drawable.one_en);
        	layout_two.setBackgroundResource(R.drawable.two_en);
        }
        
        SharedPreferences sp = getSharedPreferences("isFirstRun", MODE_PRIVATE);
        // A missing key reads as true, so the first launch shows the guide; the flag is cleared at
        // once, so later launches skip the guide even if it was never completed.
        if (sp.getBoolean("isFirstRun", true) == true) {
            initGuideLayout();
            sp.edit().putBoolean("isFirstRun", false).commit();
        } else {
            // Later launches reuse the stored mode, falling back to 2 if none was saved.
            applyKeyMode(modePrefs.getInt("EKEYMODE", 2));
        }
    }
    
    @Override
    protected void onPause() {
        com.baidu.mobstat.f.b(this);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        com.baidu.mobstat.f.a(this);
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        // Finishing on every stop means a return to the app creates a new instance, which runs
        // onCreate again and reapplies the saved mode.
        finish();
        super.onStop();
    }
    
}
