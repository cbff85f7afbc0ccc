/*
 * Scrolls the member list to the first row for the letter picked on the side bar, using only the
 * letter's first character. A result of -1 from getPositionForSection leaves the list where it is.
 */
package com.allador.ptt.ui;

import com.allador.ptt.ui.common.LetterSelectListener;

/**
 * 字母选择监听
 */
class SideBarLetterListener implements LetterSelectListener {

	final MemberFragment fragment;
	
	 SideBarLetterListener(MemberFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onLetterSelected(String letter) {
		int position = fragment.getPositionForSection(letter.charAt(0));
		if (position != -1) {
			fragment.listView.setSelection(position);
		}
	}
};
