/*
 * Pager adapter for the PTT main screen: the titles array sets the page count and labels, and
 * getItem creates each fragment on first request and stores it in the activity's memberFragment or
 * talkingFragment field, so later calls return the same instance.
 */
package com.allador.ptt;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allador.main.R;
import com.allador.ptt.ui.MemberFragment;
import com.allador.ptt.ui.TalkingFragment;

/**
 * Two pages: position 0 is the member list and 1 is the talk page. The titles order must match
 * getItem.
 */
public class MyPagerAdapter extends FragmentPagerAdapter
{
  final PTTMainActivity activity;
  private final String[] titles;
  
  @Override
  public CharSequence getPageTitle(int position) {
    // Indexes the array directly, so a position outside 0 to 1 throws instead of returning a
    // title.
    return titles[position];
  }

  public MyPagerAdapter(PTTMainActivity activity, FragmentManager fragmentManager) {
    super(fragmentManager);
    this.activity = activity;
    titles = new String[] {
	  activity.getString(R.string.ptt_mainfragment_title_contact),
      activity.getString(R.string.ptt_mainfragment_title_talk)
    };
  }

  @Override
  public int getCount() {
    // The count comes from the array, so adding a page needs both a new title and a new getItem
    // case.
    return titles.length;
  }

  @Override
  public Fragment getItem(int position) {
	  Fragment newFragment = null;
	  switch (position) {
		case 0:
				// Fragments are kept on the activity so it can reach them directly. Any position
				// other than 0 or 1 returns null.
				if (activity.memberFragment == null) {
					activity.memberFragment = new MemberFragment();
				}
				
				newFragment = activity.memberFragment;
			break;
		case 1:
				if (activity.talkingFragment == null) {
					activity.talkingFragment = new TalkingFragment();
				}
				newFragment = activity.talkingFragment;
			break;
		}
	
		return newFragment;
  }
}
