/*
 * Forwards a tap on a search row's add button to the adapter's AddItemListener, passing the row
 * position fixed when the row was bound.
 */
package com.allador.ptt.ui;

import android.view.View;

class AddButtonClickListener implements View.OnClickListener {

    final SearchResultAdapter adapter;
    private final int position;

    AddButtonClickListener(SearchResultAdapter adapter, int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onAddItem(position);
    }

}
