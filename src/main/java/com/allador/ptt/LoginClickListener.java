/*
 * Click handler for the login button. If both the username and password fields are non-blank after
 * trimming, it marks loginRequested, shows the login dialog and starts the timeout; blank input
 * does nothing.
 */
package com.allador.ptt;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;
    
    LoginClickListener(LoginActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if ("".equals(activity.usernameView.getText().toString().trim()) || "".equals(activity.passwordView.getText().toString().trim())) {
            return;

        }
        // loginRequested also stops LoginStatusReceiver from starting an automatic login on a
        // later connectivity change.
        activity.loginRequested = true;
        activity.showLoginDialog();
        activity.startTimeout();
    }

}
