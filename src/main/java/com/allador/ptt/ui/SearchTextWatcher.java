/*
 * Turns each edit of the search box into a user lookup. The lookup runs on an HttpRequestThread
 * that reports to the activity's handler.
 */
package com.allador.ptt.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.allador.ptt.net.HttpRequestThread;
import com.allador.ptt.net.RequestUtil;

class SearchTextWatcher implements TextWatcher {
    final AddActivity activity;

    SearchTextWatcher(AddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit with non-empty trimmed text cancels the running lookup and starts a new
        // lookup thread. Empty input starts nothing.
        String key = activity.searchInput.getText().toString().trim();
        if (key != null && !key.equals("")) {
            // The trimmed text is passed as both u_id and u_name.
            String url = RequestUtil.buildUrl("queryUser", "u_id", key, "ui_cid", "ekey", "u_name", key);
            if (activity.searchRequest != null) {
                activity.searchRequest.cancel();
            }
            // The thread is kept in searchRequest so that the next edit can cancel it before
            // starting its own.
            activity.searchRequest = new HttpRequestThread(activity.handler, 0, url, "get", null);
            activity.searchRequest.start();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
