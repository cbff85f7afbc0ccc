package com.allador.ptt.ui.common;

import java.util.Comparator;

/**
 * Orders contacts by their letter, with "#" after Z.
 */
public class ContactHelper implements Comparator<ContactItem2> {

	@Override
	public int compare(ContactItem2 a, ContactItem2 b) {
		return ContactSorter.key(a.getSortLetters()) - ContactSorter.key(b.getSortLetters());
	}
}
