// Stand-in for the support library's ActionBar: wraps the framework android.app.ActionBar with only
// the members this app calls.
package android.support.v7.app;

public class ActionBar {
	public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setDisplayShowTitleEnabled(boolean show) {
		bar.setDisplayShowTitleEnabled(show);
	}

	public void setDisplayShowHomeEnabled(boolean show) {
		bar.setDisplayShowHomeEnabled(show);
	}

	public void setDisplayHomeAsUpEnabled(boolean show) {
		bar.setDisplayHomeAsUpEnabled(show);
	}

	public void setDisplayUseLogoEnabled(boolean use) {
		bar.setDisplayUseLogoEnabled(use);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		bar.setHomeButtonEnabled(enabled);
	}

	public void setNavigationMode(int mode) {
		bar.setNavigationMode(mode);
	}
}
