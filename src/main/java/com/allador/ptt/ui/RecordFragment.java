/*
 * Shows stored records in a pull-to-refresh XListView. initViews, run once from onCreateView,
 * loads records from app.dataCache and wires the click and long-click listeners. A pull calls
 * onRefresh, which reloads through ReloadRecordsTask after 2 seconds. showLoadSuccess then updates
 * the header, and StopRefreshTask ends the refresh 500 ms later. The delete and clear-all dialogs
 * hand their confirm buttons to listener classes that edit records and the adapter directly.
 */
package com.allador.ptt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.allador.main.R;
import com.allador.ptt.PttApplication;
import com.allador.ptt.domain.ContactInfo;
import com.allador.ptt.domain.GroupMessage;
import com.allador.ptt.ui.common.XListView;
import com.allador.ptt.ui.common.XListViewListener;

import java.util.List;

public class RecordFragment extends Fragment implements XListViewListener {

    private View waitView;
    XListView listView;

    MessageAdapter adapter;

    PttApplication app;

    private View rootView;

    private List<GroupMessage> messages;
    private boolean hasMore = true; // record has more messages or not

    /**
     * The delete and clear listeners remove entries from this list directly; each load replaces it
     * as a whole.
     */
    List<ContactInfo> records;

    /**
     * The dialog window is typed as a system alert window rather than tied to the activity's
     * window. The positive button deletes through RecordDeleteListener, and the negative button's
     * listener does nothing.
     */
    void showDeleteRecordDialog(final int position) {
        Dialog dlg = new AlertDialog.Builder(getActivity())
                .setMessage("是否删除本条记录").setPositiveButton("确定", new RecordDeleteListener(RecordFragment.this, position))
                .setNegativeButton(getString(R.string.settingactivity_dialog_btn_no), new RecordCancelListener(RecordFragment.this))
                .create();
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();

    }

    /**
     * Every call fetches the full list from app.dataCache, not a page, and an empty or null result
     * sets hasMore to false. A first load replaces records, builds a new adapter and scrolls to
     * the last row. Later loads keep the old records when the result is null, and they end by
     * showing the success header.
     */
    void loadRecords(boolean firstLoad) {
        waitView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
        int offset = 0;
        if (records != null) {
            offset = records.size();
        }

        List<ContactInfo> result = app.dataCache.getRecords();
        if (result == null || result.size() == 0)
            hasMore = false;

        if (firstLoad) {
            records = result;

            // first set the listview
            adapter = new MessageAdapter(getActivity(), records);
            listView.setAdapter(adapter);
            listView.setSelection(listView.getCount());
            // show the messages
            adapter.updateMessages(records);
        } else {
            if (result != null)
                records = result;

            adapter.updateMessages(records);
            showLoadSuccess();
        }
    }

    private void initViews() {
        waitView = rootView.findViewById(R.id.wait_load);
        listView = (XListView) rootView.findViewById(R.id.chat_listview);
        listView.setXListViewListener(this);
        // A placeholder adapter with no data is set first; loadRecords(true) replaces it
        // immediately.
        adapter = new MessageAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        // it be use to load more data
        hasMore = true;
        loadRecords(true);

        listView.setOnItemClickListener(new RecordItemClickListener(RecordFragment.this));
        listView.setOnItemLongClickListener(new RecordItemLongClickListener(RecordFragment.this)
        );
    }

    /**
     * Same dialog setup as showDeleteRecordDialog, but here the confirm button clears every
     * record.
     */
    final void showClearAllDialog() {
        Dialog dlg = new AlertDialog.Builder(getActivity())
                .setMessage("是否删除所有记录").setPositiveButton("确定", new ClearRecordsListener(RecordFragment.this))
                .setNegativeButton(getString(R.string.settingactivity_dialog_btn_no), new ClearRecordsCancelListener(RecordFragment.this))
                .create();
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }

    /**
     * Hides the header's spinner and arrow and shows the loaded text. The refresh is stopped only
     * 500 ms later, so the text is visible until then.
     */
    private void showLoadSuccess() {
        View headerView = listView.getHeaderView();
        if (headerView != null) {
            View progressView = headerView.findViewById(R.id.xlistview_header_progressbar);
            progressView.setVisibility(View.GONE);

            headerView.findViewById(R.id.xlistview_header_arrow).setVisibility(View.GONE);
            TextView progressHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
            progressHint.setText(getString(R.string.ptt_record_load_success));
        }

        listView.postDelayed(new StopRefreshTask(RecordFragment.this), 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        app = PttApplication.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // rootView is built once and reused, so initViews and the first load run only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false);
            initViews();
        }
        // make sure the view has no superview
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Android throws IllegalStateException when a view that still has a parent is added
        // elsewhere, so the kept view is detached first. removeAllViewsInLayout clears every child
        // of that parent, not just rootView.
        if (parent != null)
            parent.removeAllViewsInLayout();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reports hasMore only once a list exists; before anything is loaded it always returns false.
     */
    @Override
    public boolean hasMoreData() {
        if (messages != null || records != null) {
            return hasMore;
        } else
            return false;
    }

    @Override
    public void onRefresh() {
        // Posting through the list view runs the reload on the UI thread, after a 2-second delay.
        listView.postDelayed(new ReloadRecordsTask(RecordFragment.this), 2000);
    }
}
