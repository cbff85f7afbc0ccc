/*
 * Registration screen. onCreate inflates the layout, sets the action bar title and up arrow, binds
 * the four text fields and the button, and attaches a RegistClickListener. That listener reads the
 * package-private EditText fields directly. Choosing the home item finishes the activity.
 */
package com.allador.ptt;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import com.allador.main.R;

/**
* 注册
*
*/
public class RegistionActivity extends ActionBarActivity {
	
	/**
	 * Package-private so RegistClickListener can read them; all are null until onCreate has run.
	 */
	EditText usernameEdit;
	EditText passwordEdit;
	EditText passwordConfirmEdit;
	EditText nicknameEdit;

	private Button registButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.ptt_registion_btn_title));
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		usernameEdit =(EditText) findViewById(R.id.regis_username);
		passwordEdit =(EditText) findViewById(R.id.regis_password);
		passwordConfirmEdit =(EditText) findViewById(R.id.regis_password_agin);
		nicknameEdit =(EditText) findViewById(R.id.regis_nickname);
		registButton =(Button) findViewById(R.id.regis_button);
		
		// The listener keeps a reference to this activity and reads its field values only when the
		// button is clicked.
		registButton.setOnClickListener(new RegistClickListener(this));
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow simply closes this screen; the call still falls through to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
