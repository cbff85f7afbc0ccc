/*
 * Scrolls the contact list to the first entry of the section whose letter the side index reports.
 */
package com.allador.ptt.ui;

import com.allador.ptt.ui.common.LetterSelectListener;

class SectionSelectListener implements LetterSelectListener{

    final ContactsActivity activity;

	SectionSelectListener(ContactsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onLetterSelected(String letter) {
        // letter must be non-empty. A position of -1 means there is no such section, and the list
        // stays where it is.
        char ch = letter.charAt(0);
        int position = activity.adapter.getPositionForSection(ch);
        if(position != -1) {
          activity.contactList.setSelection(position);
        }
	}
}
