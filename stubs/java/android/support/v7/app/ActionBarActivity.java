// Stand-in for the support library's ActionBarActivity (appcompat is not served as a jar): written
// from this app's callers, a FragmentActivity that hands out the framework action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	public ActionBar getSupportActionBar() {
		return new ActionBar(getActionBar());
	}
}
