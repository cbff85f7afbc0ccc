/*
 * Receives two kinds of broadcast for the login screen. A connectivity change either shows a
 * disconnected toast, or re-enables the login and register buttons. In the second case, if the
 * keep_login preference is on and no login has been requested, it also starts an automatic login.
 * A login status broadcast carries an integer status. Code 0 saves the credentials, opens
 * PTTMainActivity, fills AppConfig and finishes this activity. Codes 1, 2, 4 and 5 show a failure
 * toast, cancel the timeout, close the dialog and re-enable the login button. Any other code is
 * ignored apart from clearing loggingIn.
 */
package com.allador.ptt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.allador.main.R;
import com.allador.ptt.net.AppConfig;

/**
 * 登录状态广播接收
 *
 */
class LoginStatusReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    LoginStatusReceiver(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            
            // Offline means neither mobile nor wifi is connected; a missing mobile entry is
            // treated as not connected.
            if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) { // 没有移动网络的设备上 mobNetInfo 为 null
                Toast.makeText(activity, activity.getString(R.string.ptt_netlistener_disconnect), Toast.LENGTH_SHORT).show();
            }else{
                
                // The buttons are re-enabled whenever either network is connected, whatever the
                // login state is.
                activity.loginButton.setEnabled(true);
                activity.registerButton.setEnabled(true);
                if (activity.prefs.getBoolean("keep_login", false)) {
                    // The automatic login needs loginRequested to be false and both fields to be
                    // non-blank. Setting loginRequested afterwards means a second connectivity
                    // broadcast will not start another login.
                    if (!activity.loginRequested && !"".equals(activity.usernameView.getText().toString().trim()) && !"".equals(activity.passwordView.getText().toString().trim())) {
                        activity.showLoginDialog();
                        activity.keepLoginBox.setChecked(true);
                        activity.keepPwdBox.setChecked(true);
                        // The password field is overwritten with savedPwd only after the blank
                        // check, so the check used the field's earlier contents.
                        activity.passwordView.setText(activity.savedPwd);
                        
                        activity.startTimeout();
                        
                        activity.loginRequested = true;
                    }
                } else {
                    // With keep_login off, only the checkbox is reset; no login is started.
                    activity.keepLoginBox.setChecked(false);
                }
            }
        } else if (action.equals("com.allador.ptt.login.status")) {
            
            // loggingIn is cleared for every status code, including ones the switch ignores.
            activity.loggingIn = false;
            // A broadcast without a status extra defaults to 0 and so takes the success path.
            int errCode = intent.getIntExtra("status", 0);
            System.out.println("****LOGIN Broadcast***** :" + errCode);
            
            switch (errCode) {
            // 登录成功
            case 0:
                    // Each preference is written in its own edit and commit. loginPwd is stored as
                    // an empty string when the keep-password box is unchecked, which replaces any
                    // password saved earlier.
                    activity.prefs.edit().putString("loginName", activity.username).commit();
                    activity.prefs.edit().putString("loginPwd", activity.keepPwdBox.isChecked() ? activity.password : "").commit();
                    
                    if (activity.progressDialog != null) {
                        activity.progressDialog.cancel();
                    }
                    activity.startActivity(new Intent(activity, PTTMainActivity.class));
                    // userId is the entered username with a fixed suffix appended; the password is
                    // copied as entered.
                    AppConfig.userId = activity.username+"@ekey";
                    AppConfig.password = activity.password;
                    activity.finish();
                    
                    break;
            // Codes 1 and 2 show the same generic failure text; codes 4 and 5 differ from them
            // only in the string resource shown.
            case 1:
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.ptt_login_fail),
                            Toast.LENGTH_SHORT).show();
                    activity.cancelTimeout();
                    if (activity.progressDialog != null) {
                        activity.progressDialog.cancel();
                    }
                    activity.loginButton.setEnabled(true);
                    break;

            case 2:
                    Toast.makeText(activity, activity.getString(R.string.ptt_login_fail), Toast.LENGTH_SHORT).show();

                    activity.cancelTimeout();
                    if (activity.progressDialog != null) {

                        activity.progressDialog.cancel();
                    }
                    activity.loginButton.setEnabled(true);
                    break;
            // 密码错误
            case 4:
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.ptt_login_fail_pwd_error),
                            Toast.LENGTH_SHORT).show();

                    activity.cancelTimeout();
                    if (activity.progressDialog != null) {

                        activity.progressDialog.cancel();
                    }
                    activity.loginButton.setEnabled(true);
                    break;
            // 登录超时
            case 5:
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.ptt_login_timeout),
                            Toast.LENGTH_SHORT).show();

                    activity.cancelTimeout();
                    if (activity.progressDialog != null) {

                        activity.progressDialog.cancel();
                    }

                    activity.loginButton.setEnabled(true);
                    break;

            default:
                    break;
            }
        } 
    }
}
