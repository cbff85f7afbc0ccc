/*
 * Comparator over sort letters, with a section entry ahead of contacts that share its letter.
 */
package com.allador.ptt.ui.common;

import java.util.Comparator;

/**
 * Orders phone contacts by their letter, with "#" after Z and each section entry before the
 * contacts of its letter.
 */
public class ContactSorter implements Comparator<ContactItem> {

	static int key(String letter) {
		char ch = letter.charAt(0);
		// '#' maps to 91, above every capital (65 to 90); e.g. "B" against "#" gives 66 − 91,
		// negative, so B sorts first.
		return ch == '#' ? 'Z' + 1 : ch;
	}

	@Override
	public int compare(ContactItem a, ContactItem b) {
		int diff = key(a.getSortLetter()) - key(b.getSortLetter());
		if (diff == 0 && a.isSection() != b.isSection()) {
			return a.isSection() ? -1 : 1;
		}
		return diff;
	}
}
