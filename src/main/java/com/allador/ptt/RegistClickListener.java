/*
 * Validates the registration form and starts a RegistRequestThread with a query string built from
 * the fields. The password must be non-empty, the confirmation must match it, and the nickname
 * must be non-empty. Each failed check shows a toast and returns. The username is not checked, and
 * it is sent both as the user id and as the phone value.
 */
package com.allador.ptt;

import android.view.View;
import android.widget.Toast;

import com.allador.main.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class RegistClickListener implements View.OnClickListener {
	final RegistionActivity activity;
	
	RegistClickListener(RegistionActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		String userName = activity.usernameEdit.getText().toString().trim();
		String password = activity.passwordEdit.getText().toString().trim();
		String passwordConfirm = activity.passwordConfirmEdit.getText().toString().trim();
		String nickname = activity.nicknameEdit.getText().toString().trim();
		
		// The checks run in a fixed order, so only the first rule that fails is reported.
		if (password == null || "".equals(password)) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ptt_registion_toast_password),
					2).show();
			return;
		}
		if (!passwordConfirm.equals(password)) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ptt_registion_toast_pwd_different),
					2).show();
			return;
		}
		if (nickname.equals("")) {
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ptt_registion_toast_nickname),
					2).show();
			return;
		}
		
		// 网络请求在后台线程，结果回到UI线程
		new RegistRequestThread(activity, "http://ptt1.example:8010/ptt/addUser?auth_name=YOUR_AUTH_NAME&auth_password=YOUR_AUTH_PASSWORD&u_id="+ encode(userName) + "&u_name=" +encode(nickname)+"&u_pwd="+encode(password)+"&u_phone="+encode(userName)+"&ui_cid=ekey&ui_dgid=10&ui_costid=&ui_rank=").start();
	}

	// URL编码查询参数
	private static String encode(String value) {
		// Percent-encodes one query value so spaces or '&' in a field cannot split the query; for
		// example, "a b&c" becomes "a+b%26c". If UTF-8 is reported unsupported, the raw value is
		// returned.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
