/*
 * Queries phone rows for display name and number, in the provider's default order; a contact with
 * two numbers gives two items, and a null cursor gives an empty list.
 */
package com.allador.ptt.ui.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

/**
 * Reads name and number of every phone entry in the contacts provider.
 */
public class ContactLoader {

	public static ArrayList<ContactItem> load(Context context) {
		ArrayList<ContactItem> contacts = new ArrayList<ContactItem>();
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// Indexes 0 and 1 follow the projection order, name then number.
				contacts.add(new ContactItem(c.getString(0), c.getString(1)));
			}
			c.close();
		}
		return contacts;
	}
}
