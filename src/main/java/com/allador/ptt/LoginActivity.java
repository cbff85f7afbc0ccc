package com.allador.ptt;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.db.MessageStore;
import com.allador.ptt.net.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends ActionBarActivity {

	TextView usernameView;
	TextView passwordView;
	String username;
	String password;

	Button loginButton;
	Button registerButton;

	CheckBox keepPwdBox;
	CheckBox keepLoginBox;

	SharedPreferences prefs;

	private String savedName;
	String savedPwd;

	PTTService pttService = null;

	ProgressDialog progressDialog;

	private Timer timeoutTimer;
	private Timer loginTimer;
	private TimerTask timeoutTask;
	LoginHandler loginHandler;

	private PttApplication app;

	boolean loggingIn = false;
	boolean loginRequested = false;

	private BroadcastReceiver statusReceiver = new LoginStatusReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		this.prefs = getSharedPreferences("loginactivity", MODE_PRIVATE);

		this.loginHandler = new LoginHandler(this);

		this.app = PttApplication.getInstance();

		this.app.dataCache = new MessageStore(getApplicationContext());

		ActionBar ab = getSupportActionBar();

		ab.setDisplayShowTitleEnabled(true);
		ab.setTitle(getString(R.string.loginactivity_title));
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		this.usernameView = (TextView) findViewById(R.id.login_username);
		this.passwordView = (TextView) findViewById(R.id.login_password);
		this.keepLoginBox = (CheckBox) findViewById(R.id.keepLogin);
		this.keepPwdBox = (CheckBox) findViewById(R.id.keepPwd);
		this.loginButton = (Button) findViewById(R.id.login);
		this.registerButton = (Button) findViewById(R.id.registration);

		startService(new Intent(LoginActivity.this, PTTService.class));

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.allador.ptt.login.status");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(this.statusReceiver, filter);

		// 获取存储在SharedPreferences中的用户名密码
		this.savedName = this.prefs.getString("loginName", "");
		this.savedPwd = this.prefs.getString("loginPwd", "");

		// 假如用户名不为空的话，则显示用户名（密码只在记住密码时存储）
		if (!"".equals(this.savedName)) {
			this.usernameView.setText(this.savedName);
		}

		if (this.prefs.getBoolean("keep_pwd", true)) {
			this.passwordView.setText(this.savedPwd);
			this.keepPwdBox.setChecked(true);
		} else {
			this.passwordView.setText("");
			this.keepLoginBox.setChecked(false);
			this.keepPwdBox.setChecked(false);
		}

		this.loginButton.setOnClickListener(new LoginClickListener(this));

		this.registerButton.setOnClickListener(new RegisterClickListener(this));

		this.keepLoginBox
				.setOnCheckedChangeListener(new KeepLoginCheckListener(this));

		this.keepPwdBox
				.setOnCheckedChangeListener(new KeepPasswordCheckListener(this));

		this.loginButton.setEnabled(false);
		this.registerButton.setEnabled(false);

		if (this.prefs.getBoolean("keep_login", true)) {
			this.keepLoginBox.setChecked(true);
			this.keepPwdBox.setChecked(true);
			this.passwordView.setText(this.savedPwd);
		}
	}

	final void login() {
		this.pttService = ((PttApplication) getApplicationContext())
				.getPttService();

		this.username = this.usernameView.getText().toString().trim();
		this.password = this.passwordView.getText().toString().trim();

		if (null != this.pttService) {
			this.loginButton.setEnabled(false);
			AppConfig.userId = this.username + "@ekey";
			AppConfig.password = this.password;

			this.prefs.edit().putString("loginName", this.username).commit();
			this.prefs.edit().putString("loginPwd", this.keepPwdBox.isChecked() ? this.password : "").commit();

			UdpConn.serverHost = "ptt.voiceserver.example";
			this.pttService.startConnect();
			this.loggingIn = true;
			if (null != this.loginTimer) {
				this.loginTimer.cancel();
			}
			this.loginTimer = new Timer();
			TimerTask loginTask = new LoginResultTask(this);

			this.loginTimer.schedule(loginTask,
								10000L);
		}
	}

	final void showLoginDialog() {
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.progressDialog
			.setTitle(getString(R.string.ptt_login_dialog_title));
		this.progressDialog.setMessage(getString(R.string.ptt_login_dialog_message));
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.setIcon(android.R.drawable.ic_dialog_map);
		this.progressDialog.setButton(
			getString(R.string.ptt_login_dialog_cancel),
			new LoginCancelListener(this));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setCancelable(true);
		this.progressDialog.show();
	}

	final void startTimeout() {
		if (null == this.timeoutTimer) {
			this.timeoutTimer = new Timer();
		}
		if (null == this.timeoutTask) {
			this.timeoutTask = new LoginTimeoutTask(this);
			this.timeoutTimer.schedule(this.timeoutTask,
					2000L);
		}
	}

	final void cancelTimeout() {
		if (null != this.timeoutTimer) {
			this.timeoutTimer.cancel();
			this.timeoutTimer = null;
		}
		if (null != this.timeoutTask) {
			this.timeoutTask.cancel();
			this.timeoutTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		cancelTimeout();
		if (null != this.loginTimer) {
			this.loginTimer.cancel();
		}
		this.unregisterReceiver(this.statusReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
