/*
 * Contact picker. onCreate wires the list's item click and the side bar's letter touch, then
 * starts LoadContactsTask. These helpers receive the activity and share contactList, adapter,
 * contacts and contactSorter through it.
 */
package com.allador.ptt.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.allador.main.R;
import com.allador.ptt.ui.common.ContactAdapter;
import com.allador.ptt.ui.common.ContactItem;
import com.allador.ptt.ui.common.ContactSorter;
import com.allador.ptt.ui.common.SideBar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the phone's contacts by letter; the tapped one's phone is returned under "phone".
 */
public class ContactsActivity extends ActionBarActivity {

	ListView contactList;
	ContactAdapter adapter;
	List<ContactItem> contacts;
	final Comparator<ContactItem> contactSorter = new ContactSorter();

	/**
	 * The contacts and one section entry for each letter they start with.
	 */
	List<ContactItem> buildSectionedList(List<ContactItem> items) {
		// Works on a copy, so the caller's list is never changed; an empty input returns an empty
		// list.
		List<ContactItem> list = new ArrayList<ContactItem>(items);
		Set<String> letters = new HashSet<String>();
		for (ContactItem item : items) {
			// HashSet.add is false for a letter already seen, so each letter gets one section
			// entry, e.g. Anna, Alex, Bob give A and B; the entry's name is the letter, which
			// yields that same sort letter.
			if (letters.add(item.getSortLetter())) {
				list.add(new ContactItem(item.getSortLetter(), null));
			}
		}
		// The result is unsorted, contacts first and sections after them, so sorting with
		// contactSorter is needed to put each section above its letter.
		return list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);

		contactList = (ListView) findViewById(R.id.contacts_list);
		contactList.setOnItemClickListener(new ContactPickListener(this));
		((SideBar) findViewById(R.id.contacts_sidebar)).setOnTouchingLetterChangedListener(new SectionSelectListener(this));

		// Loading starts only after both listeners are set, so they are in place before any data
		// arrives.
		new LoadContactsTask(this).execute();
	}
}
