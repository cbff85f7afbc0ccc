/*
 * Shares ContactSorter.key, so both lists order letters alike; items with equal letters compare as
 * 0.
 */
package com.allador.ptt.ui.common;

import java.util.Comparator;

/**
 * Orders contacts by their letter, with "#" after Z.
 */
public class MemberSorter implements Comparator<MemberItem> {

	@Override
	public int compare(MemberItem a, MemberItem b) {
		return ContactSorter.key(a.getSortLetters()) - ContactSorter.key(b.getSortLetters());
	}
}
