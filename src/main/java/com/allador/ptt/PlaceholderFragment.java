/*
 * Fragment that shows its section number as text and, on attach, asks the activity to set the
 * title for that section.
 */
package com.allador.ptt;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allador.main.R;

/**
 * Must be attached to a PTTMainActivity and created with arguments holding "section_number";
 * otherwise the cast or the getArguments call fails.
 */
public class PlaceholderFragment extends Fragment {
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((PTTMainActivity) activity).setTitleForSection(getArguments().getInt(
				"section_number"));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater
				.inflate(R.layout.fragment_main, container, false);
		TextView textView = (TextView) rootView
				.findViewById(R.id.section_label);
		// Shown as a plain decimal, e.g. 3 becomes "3"; getInt gives 0 when the key is absent from
		// the arguments.
		textView.setText(Integer.toString(getArguments().getInt(
				"section_number")));
		return rootView;
	}
}
