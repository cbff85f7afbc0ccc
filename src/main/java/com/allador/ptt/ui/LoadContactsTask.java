/*
 * Loads device contacts off the UI thread. Back on the UI thread it groups them into sections,
 * sorts them and installs a fresh ContactAdapter on the activity's list.
 */
package com.allador.ptt.ui;

import android.os.AsyncTask;

import com.allador.ptt.ui.common.ContactAdapter;
import com.allador.ptt.ui.common.ContactItem;
import com.allador.ptt.ui.common.ContactLoader;

import java.util.ArrayList;
import java.util.Collections;

class LoadContactsTask extends AsyncTask<Void, Void, Void> {

    final ContactsActivity activity;
    ArrayList<ContactItem> contacts = null;

    LoadContactsTask(ContactsActivity activity) {
        this.activity = activity;
    }

    protected Void loadContacts(Void... params) {
        // Runs on the background thread, and the list is kept in a field for onPostExecute.
        contacts = ContactLoader.load(activity);
        return null;
    }

    protected void applyContacts(Void result) {
        super.onPostExecute(result);
        // Sectioning runs before the sort, so section entries are ordered by contactSorter
        // together with the contacts.
        activity.contacts = activity.buildSectionedList(contacts);
        Collections.sort(activity.contacts, activity.contactSorter);
        activity.adapter = new ContactAdapter(activity, activity.contacts);
        activity.contactList.setAdapter(activity.adapter);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadContacts(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyContacts(result);
    }
}
