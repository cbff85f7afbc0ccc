/*
 * Returns the phone number of the tapped contact to the caller as the "phone" result extra with
 * RESULT_OK, then closes the picker.
 */
package com.allador.ptt.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.allador.ptt.ui.common.ContactItem;

class ContactPickListener implements AdapterView.OnItemClickListener {

    final ContactsActivity activity;

    ContactPickListener(ContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The cast holds only while the adapter's items are ContactItem objects.
        String phone = ((ContactItem) activity.adapter.getItem(position)).getPhone();
        intent.putExtra("phone", phone);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
    
}
