/*
 * Wires the user search screen. The text watcher, result handler and add-button listener each
 * receive this activity and work through its package-visible fields searchInput, searchHint,
 * searchAdapter, searchRequest and users, so these fields are shared state between the helpers and
 * not private.
 */
package com.allador.ptt.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.domain.User;
import com.allador.ptt.net.HttpRequestThread;

import java.util.List;

/**
 * Searches users as the text is typed and lists the results, each with an add button that sends a
 * friend request.
 */
public class AddActivity extends ActionBarActivity {

	EditText searchInput;
	TextView searchHint;
	SearchResultAdapter searchAdapter;
	/**
	 * Built in the field initializer, before onCreate runs, so it exists by the time the text
	 * watcher can start a search.
	 */
	Handler handler = new SearchResultHandler(this);
	HttpRequestThread searchRequest;
	List<User> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);

		searchInput = (EditText) findViewById(R.id.search_input);
		searchHint = (TextView) findViewById(R.id.search_hint);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		searchAdapter = new SearchResultAdapter(this, users, new AddFriendClickListener(this));
		((ListView) findViewById(R.id.search_list)).setAdapter(searchAdapter);
	}
}
