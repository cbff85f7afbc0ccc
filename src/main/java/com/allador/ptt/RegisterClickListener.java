/*
 * Click listener that opens the registration screen from the login activity by starting
 * RegistionActivity with an explicit intent.
 */
package com.allador.ptt;

import android.content.Intent;
import android.view.View;

class RegisterClickListener implements View.OnClickListener {
	final LoginActivity loginActivity;

	RegisterClickListener(LoginActivity activity) {
		loginActivity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(loginActivity, RegistionActivity.class);
        loginActivity.startActivity(intent);
	}
}
