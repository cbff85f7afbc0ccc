/*
 * Pull-to-refresh list. The header is a LinearLayout added as the first list header, and its
 * layout height is the visible pull distance, starting at 0. onTouchEvent resizes it on each move;
 * on any other action it either closes it or holds it at refreshHeight while refreshing. Only
 * stopRefresh clears refreshing, and hasMoreData gates every new refresh.
 */
package com.allador.ptt.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.main.R;

/**
 * A list with a pull-down header (list position 0). Pulling the top of the list down opens the
 * header; released past its full height while the listener has more data, it stays open with the
 * progress shown and the listener is told to refresh, until stopRefresh closes it again.
 */
public class XListView extends ListView {
	private final LinearLayout headerContainer;
	private final View headerView;
	private final View arrowView;
	private final View progressView;
	private final TextView hintView;
	private final CharSequence normalHint;
	private final int refreshHeight;

	private XListViewListener listener;
	private float lastY;
	private boolean refreshing;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		arrowView = headerView.findViewById(R.id.xlistview_header_arrow);
		progressView = headerView.findViewById(R.id.xlistview_header_progressbar);
		hintView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		normalHint = hintView.getText();
		progressView.setVisibility(View.GONE);

		headerContainer = new LinearLayout(context);
		// Bottom gravity shows the header's lower edge first as the container grows from 0.
		headerContainer.setGravity(Gravity.BOTTOM);
		headerContainer.addView(headerView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerContainer);
		// 60 dp in pixels, e.g. 120 px at density 2.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		arrowView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
		hintView.setText(normalHint);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
		// Negative heights from pushing back up clamp to 0, closing the header.
		lp.height = Math.max(height, 0);
		headerContainer.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = headerContainer.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta unaffected by the header moving the list
			// content.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				// The pull is damped by 1.8, e.g. a 90 px drag grows the header by 50 px; this
				// also runs while a refresh is showing.
				setHeaderHeight(height + (int) (deltaY / 1.8f));
				// Pins the list at the header so it does not scroll while the header resizes.
				setSelection(0);
				return true;
			}
			break;
		// Any action other than down and move, chiefly up and cancel, ends the pull.
		default:
			if (getFirstVisiblePosition() == 0 && height > 0) {
				// E.g. at density 2, a release at 130 px with more data starts a refresh; at 100
				// px, or with no more data, the header just closes.
				if (!refreshing && height >= refreshHeight && listener != null && listener.hasMoreData()) {
					refreshing = true;
					arrowView.setVisibility(View.GONE);
					progressView.setVisibility(View.VISIBLE);
					listener.onRefresh();
				}
				// A refresh already under way keeps the header at refreshHeight without calling
				// onRefresh again.
				setHeaderHeight(refreshing ? refreshHeight : 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
