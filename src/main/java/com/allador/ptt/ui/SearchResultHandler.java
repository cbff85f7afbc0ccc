/*
 * Receives the contact search's text reply and updates the search screen. The reply '1' empties
 * the results and shows a red not-found hint. A reply longer than five characters is parsed by
 * Gson as a user list and shown.
 */
package com.allador.ptt.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.allador.main.R;

import java.util.List;

class SearchResultHandler extends Handler {
	final AddActivity activity;

	SearchResultHandler(AddActivity instance) {
		activity = instance;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String content = (String) msg.obj;
		// Cleared on every reply, including a null one, before the reply is examined.
		activity.searchRequest = null;
		Log.e("info", "AddActivity-->content="	+ content);
		if (content != null) {
			if(content.equals("1")) {
				activity.searchAdapter.updateItems(null);
				activity.searchHint.setText(activity.getString(R.string.ptt_addcontact_nothispersion));
				activity.searchHint.setTextColor(Color.RED);
			} else if(content.length() > 5) {
				activity.searchHint.setText(activity.getString(R.string.action_seach_result));
				activity.searchHint.setTextColor(Color.BLACK);

				Gson gson = new Gson();
				activity.users = gson.fromJson(content, new UserListTypeToken(this).getType());
				activity.searchAdapter.updateItems(activity.users);
			}
		}
	}
}
