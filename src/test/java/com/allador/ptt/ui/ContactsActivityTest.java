/*
 * Registers a contacts provider, then opens the picker for a result and reads its contact list,
 * which gets a header for each initial. Touches on the side bar must move the list to that
 * letter's header, and do nothing for a letter with no contacts. A tap on a contact must return
 * its number as the result and close the picker.
 */
package com.allador.ptt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;

import com.allador.host.Device;
import com.allador.main.R;
import com.allador.ptt.PttTestSupport;
import com.allador.ptt.ui.common.ContactItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The phone-contact picker: started for a result, it lists the contacts by initial, the side bar jumps, a tap returns the number. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    /** The phone's contacts provider: name and number of each phone entry. */
    public static class Phones extends ContentProvider {
        /**
         * The rows are not sorted, so the test sees the picker's own sort. They include two
         * Chinese names, a name that starts with a digit, and no name under X.
         */
        static final String[][] ROWS = {{"Bob", "555-0102"}, {"Anna", "555-0101"}, {"张伟", "138-0000-0001"}, {"Carl", "555-0103"},
            {"Adam", "555-0100"}, {"110 Police", "110"}, {"Dora", "555-0104"}, {"Eve", "555-0105"}, {"Fay", "555-0106"},
            {"Gus", "555-0107"}, {"Hal", "555-0108"}, {"Ivy", "555-0109"}, {"李雷", "139-0000-0002"}, {"Mia", "555-0110"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is built on the projection the picker asks for, so any column order
            // works; columns other than name and number are null.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = Phone.DISPLAY_NAME.equals(projection[i]) ? row[0] : Phone.NUMBER.equals(projection[i]) ? row[1] : null;
                }
                c.addRow(values);
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the write methods below are never used.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A finger on the side bar at that letter's place (A..Z then #). */
    private static void touchLetter(View bar, int index) {
        long now = SystemClock.uptimeMillis();
        // Aims at the middle of one of 27 equal slots. For G (index 6) on a 270-px bar: 270 × 6.5
        // / 27 = 65.
        float y = bar.getHeight() * (index + 0.5f) / 27;
        // A down and an up at the same point, 100 ms apart, make one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, y, 0));
    }

    @Test
    public void contactsAreListedByInitialTheSideBarJumpsAndATapReturnsTheNumber() {
        // Must be registered before the picker starts, because the picker queries the contacts
        // provider's authority.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        Device device = new Device();
        Activity from = device.launch();
        // Started for a result so that the picker has a caller to return its result to; the
        // request code is 1.
        from.startActivityForResult(new Intent(from, ContactsActivity.class), 1);
        device.settle();
        ContactsActivity picker = (ContactsActivity) device.current();
        // The adapter exists only once the contacts are loaded, so the test waits for it instead
        // of settling.
        assertTrue(PttTestSupport.waitUntil(device, 3000, () -> picker.adapter != null));

        List<String> names = new ArrayList<String>();
        for (ContactItem c : picker.contacts) {
            names.add(c.getName());
        }
        // Headers come before their contacts. Within a letter the provider's order stays (Anna
        // before Adam). The Chinese names file under L and Z, and the digit name under # at the
        // end.
        assertEquals("[A, Anna, Adam, B, Bob, C, Carl, D, Dora, E, Eve, F, Fay, G, Gus, H, Hal, I, Ivy, L, 李雷, M, Mia, "
                + "Z, 张伟, #, 110 Police]", names.toString());

        View bar = picker.findViewById(R.id.contacts_sidebar);
        touchLetter(bar, 'G' - 'A');
        device.waitFor(100);
        int first = picker.contactList.getFirstVisiblePosition();
        // The jump puts G's header at the top of the list.
        assertEquals("G", picker.contacts.get(first).getSortLetter());
        touchLetter(bar, 'X' - 'A'); // no contact under X: the list stays
        device.waitFor(100);
        assertEquals(first, picker.contactList.getFirstVisiblePosition());

        // The list positions match names, headers included, so the index of "Gus" in names is his
        // row.
        device.step("item:contacts_list:" + names.indexOf("Gus"));
        device.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("555-0107", shadowOf(picker).getResultIntent().getStringExtra("phone"));
        // The picker finishes once it has set its result.
        assertTrue(picker.isDestroyed());
    }
}
