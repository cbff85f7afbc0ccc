/*
 * Shows the signed-in user's contacts as a letter-indexed list and keeps their states current.
 * onCreate registers a broadcast receiver, clears the shared static contacts list and starts an
 * HTTP request whose answer goes to ContactHandler. onCreateView builds the list, side bar and
 * item listeners once. refreshList turns contacts into MemberItem rows, and every onResume asks
 * UserSync for contact states in batches of seven. The static contacts list is also read by
 * TalkingFragment to turn speaker ids into names.
 */
package com.allador.ptt.ui;

import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.PTTService;
import com.allador.ptt.PttApplication;
import com.allador.ptt.connection.UserCache;
import com.allador.ptt.connection.UserSync;
import com.allador.ptt.domain.FriendRequest;
import com.allador.ptt.net.AppConfig;
import com.allador.ptt.net.HttpRequestThread;
import com.allador.ptt.ui.common.MemberItem;
import com.allador.ptt.ui.common.MemberSorter;
import com.allador.ptt.ui.common.PinyinConverter;
import com.allador.ptt.ui.common.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemberFragment extends Fragment {
    /**
     * Scratch value for the refreshList loop; after the loop it holds the last contact's row.
     */
    private MemberItem currentItem;

    ListView listView;
    MemberListAdapter adapter;
    List<MemberItem> items;

    private PinyinConverter pinyinHelper;
    private SideBar sideBar;
    private TextView dialogText;

    private PttApplication app;
    private FriendBroadcastReceiver receiver;
    private String currentLid;
    private String currentName;

    private View rootView;

    /**
     * Static, so it is shared by all instances and by other classes; because it is copy-on-write,
     * iterating it while another thread changes it sees a snapshot instead of throwing.
     */
    public static CopyOnWriteArrayList<FriendRequest> contacts = new CopyOnWriteArrayList<FriendRequest>();
    /**
     * Holds the mode started by startMultiSelect, replacing any earlier one.
     */
    public static ActionMode actionMode;

    PTTService service = null;

    boolean multiSelect;

    /**
     * Cleared at the start of each queryContactStates run; created in onCreate, which runs before
     * onResume first calls that method.
     */
    private List<String> pendingIds;

    public MemberFragment() {

    }

    /**
     * Copies each item's name, lid, state and remark into a new MemberItem and adds an index
     * letter: the upper-cased first letter of the name's pinyin, or '#' when that isn't A–Z. For
     * example, a name whose pinyin is 'zhang' gets 'Z'. The input list is left untouched and its
     * order is kept; nothing here sorts.
     */
    List<MemberItem> buildSortedList(List<MemberItem> rawList) {
        List<MemberItem> sortedList = new ArrayList<MemberItem>();
        for (int i = 0; i < rawList.size(); i++) {
            MemberItem oldItem = rawList.get(i);
            MemberItem newItem = new MemberItem();
            newItem.setName(oldItem.getName());
            // Needs a non-empty pinyin result, since substring(0, 1) throws on an empty string.
            String pinyinStr = pinyinHelper.toPinyin(oldItem.getName()).substring(0, 1).toUpperCase();
            if (pinyinStr.matches("[A-Z]"))
                newItem.setSortLetters(pinyinStr.toUpperCase());
            else
                newItem.setSortLetters("#");

            newItem.setLid(oldItem.getLid());
            newItem.setState(oldItem.getState());
            newItem.setRemark(oldItem.getRemark());
            sortedList.add(newItem);
        }
        return sortedList;
    }

    MemberSorter sorter;

    /**
     * A null lid counts as offline without asking UserCache.
     */
    private boolean isOnline(String lid, boolean withLID) {
        if (lid == null) {
            return false;
        }

        return UserCache.isOnline(lid, withLID);
    }

    boolean isOnline(String lid) {
        return isOnline(lid, false);
    }

    private boolean isBusy(String lid, boolean withLID) {
        if (lid == null) {
            return false;
        }

        // Any session id other than 0xFFFF counts as busy; a null lid is never busy.
        int id = UserCache.getSessionId(lid, withLID);
        return id != 0xFFFF;
    }

    final boolean isBusy(String lid) {
        return isBusy(lid, false);
    }

    String stripDomain(String lid) {
        int pos = lid.lastIndexOf('@');
        return lid.substring(0, pos);
    }

    /**
     * Builds a row for each contact. The state is '1' when friend_state is 0, else '2' when
     * self_state is 0, else '0'. The adapter is then given the whole list. Must run after
     * onCreateView, which creates items and adapter.
     */
    public final void refreshList() {
        items.retainAll(contacts);

        for (FriendRequest contact : contacts) {
            currentLid = contact.us_lid;
            currentName = contact.us_name;
            currentItem = new MemberItem();
            if (contact.friend_state == 0) {
                currentItem.setLid(currentLid);
                currentItem.setName(currentName);
                currentItem.setState("1");
            } else if (contact.self_state == 0) {
                currentItem.setLid(currentLid);
                currentItem.setName(currentName);
                currentItem.setState("2");
            } else {
                currentItem.setLid(currentLid);
                currentItem.setName(currentName);
                currentItem.setState("0");
            }
            items.add(currentItem);

        }
        adapter.refresh(items);
    }

    public void dismissProgress() {
    }

    // query the states of the contacts from the servers, seven at a time
    public void queryContactStates() {
        {
            pendingIds.clear();
            if (contacts.size() > 0)
            {
                int index = 0;
                // Each outer pass sends up to seven lids, and index carries over between passes.
                // For example, 16 contacts go out as 7, 7 and 2 in three queryUsers calls.
                while (index < contacts.size()) {
                    List<String> request = new ArrayList<String>();
                    for (int i = 0; i < 7 && index < contacts.size(); i++, index++) {
                        request.add(contacts.get(index).us_lid);
                    }
                    if (request.size() > 0) {
                        UserSync.queryUsers(request);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = PttApplication.getInstance();
        receiver = new FriendBroadcastReceiver(MemberFragment.this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.allador.viewpager.change");
        filter.addAction("com.allador.update.localdata");
        filter.addAction("com.allador.update.contact");
        filter.addAction("com.allador.ptt.friend.operation");
        filter.addAction("com.allador.update.contactstate");
        filter.addAction("com.allador.ptt.user.update.complete");
        service = ((PttApplication) getActivity().getApplicationContext())
                .getPttService();
        // Registered here for six actions and unregistered in onDestroy, so the two calls must
        // stay paired.
        getActivity().registerReceiver(receiver, filter);
        super.onCreate(savedInstanceState);
        contacts.clear(); // else an empty answer ("[]") leaves the last login's friends listed
        // handler is a field set at construction, so it already exists when requestContacts hands
        // it to the request thread.
        requestContacts();

        pendingIds = new ArrayList<String>();

        pinyinHelper = PinyinConverter.getInstance();

        sorter = new MemberSorter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // rootView is kept across view recreations, so items, adapter and the list and side-bar
        // listeners are built only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_member, container, false);

            items = new ArrayList<MemberItem>();
            listView = (ListView) rootView.findViewById(R.id.member_listview);
            adapter = new MemberListAdapter(MemberFragment.this, getActivity(), items);
            listView.setAdapter(adapter);

            // set sidebar onTouchLetter
            sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
            dialogText = (TextView) rootView.findViewById(R.id.dialog);
            sideBar.setTextView(dialogText);
            sideBar.setOnTouchingLetterChangedListener(new SideBarLetterListener(MemberFragment.this));

            listView.setOnItemClickListener(new MemberItemClickListener(MemberFragment.this));
            listView.setOnItemLongClickListener(new MemberItemLongClickListener(MemberFragment.this));
        }
        return rootView;
    }

    /**
     * Returns the character code of row i's sort letter, e.g. 'A' gives 65; these are the same
     * values getPositionForSection compares against.
     */
    public int getSectionAt(int i) {
        String sortStr = items.get(i).getSortLetters();
        return sortStr.charAt(0);
    }

    public void updateSideBar() {
        if (sideBar != null) {
            sideBar.updateLetters();
        }
    }

    /**
     * Returns the first row whose sort letter equals the section code, or -1 if none matches. The
     * loop bound comes from adapter.getCount() but the reads come from items, so both must have
     * the same length.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < adapter.getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    HttpRequestThread contactRequest;

    /**
     * request contact list from servers
     */
    private void requestContacts() {
        // send request to PTT Servers
        String url = "http://ptt1.example:8010/ptt/queryUserContacts?auth_name=" + Uri.encode(AppConfig.userId) +
                "&auth_password=" + Uri.encode(AppConfig.password) +
                "&us_alid=" + Uri.encode(AppConfig.userId);
        // The response goes to handler; the thread is kept in contactRequest so onDestroy can
        // cancel it.
        contactRequest = new HttpRequestThread(handler,
                0,
                url,
                "get",
                null);
        contactRequest.start();
        System.out.println("********** get contacts[" + AppConfig.userId + "]");
    }

    private Handler handler = new ContactHandler(this);

    @Override
    public void onDestroy() {
        System.out.println(">>>>>>>>Member Ondestroy>>>>>>>>>>");
        getActivity().unregisterReceiver(receiver);
        if (contactRequest != null) {
            contactRequest.cancel();
        }
        super.onDestroy();
    }

    final void startMultiSelect() {
        // The returned mode is stored in the static actionMode.
        actionMode = getActivity().startActionMode(new MemberActionModeCallback(MemberFragment.this));
    }

    @Override
    public void onResume() {
        System.out.println(">>>>>>>>Member onResume>>>>>>>>>>");
        // Runs on every resume, so contact states are queried again each time the fragment
        // returns.
        queryContactStates();
        super.onResume();
    }

}
