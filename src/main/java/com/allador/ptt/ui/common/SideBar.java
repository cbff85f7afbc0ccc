/*
 * Letter index bar. onDraw splits the height into one equal cell per LETTERS entry, and
 * onTouchEvent maps the touch's y to those same cells, so the highlighted, reported and shown
 * letter always match. chosen links the two: -1 when nothing is touched, else the cell index.
 */
package com.allador.ptt.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letters A to Z and # from top to bottom. A touch tells the listener the letter under the
 * finger and shows it in the text view until the finger is lifted.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LetterSelectListener listener;
	private TextView textView;
	private int chosen = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(LetterSelectListener listener) {
		this.listener = listener;
	}

	public void updateLetters() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		// Text is 80% of the cell height or of the view width, whichever is less, e.g. a 540 px
		// bar has 20 px cells and 16 px text when wide enough.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? Color.BLUE : Color.DKGRAY);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// The baseline sits a fifth of a cell above the cell's bottom, e.g. 16 px for the
			// first 20 px cell.
			canvas.drawText(LETTERS[i], x, cell * (i + 1) - cell * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else {
			// E.g. y 45 on a 540 px bar gives 2.25, so index 2, "C"; a touch just above the top
			// truncates to 0 and picks "A", while one below the bottom gives 27 or more and is
			// skipped.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// Sliding within one letter reports it once; a lift resets chosen, so touching that
			// letter again reports it again.
			if (index != chosen && index >= 0 && index < LETTERS.length) {
				chosen = index;
				if (listener != null) {
					listener.onLetterSelected(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Consuming every event keeps the moves and the lift coming to this view.
		return true;
	}
}
