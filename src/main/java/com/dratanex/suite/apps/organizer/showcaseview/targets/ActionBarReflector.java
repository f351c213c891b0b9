package com.dratanex.suite.apps.organizer.showcaseview.targets;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;

/**
 * Finds the views of the platform's own action bar.
 */
class ActionBarReflector implements Reflector {

	private final Activity mActivity;

	ActionBarReflector(Activity activity) {
		mActivity = activity;
	}

	public ViewParent getActionBarView() {
		View bar = mActivity.getWindow().getDecorView().findViewById(
				mActivity.getResources().getIdentifier("action_bar", "id", "android"));
		return bar instanceof ViewParent ? (ViewParent) bar : null;
	}

	/**
	 * The tour showcases no action item.
	 */
	public void showcaseActionItem(int itemId) {
	}

	/**
	 * android.R.id.home, or the navigation button of a toolbar action bar, or else the bar itself.
	 */
	public View getHomeButton() {
		View home = mActivity.findViewById(android.R.id.home);
		if (home != null)
			return home;
		ViewGroup bar = (ViewGroup) getActionBarView();
		if (bar == null)
			return mActivity.getWindow().getDecorView();
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ImageButton)
				return bar.getChildAt(i);
		return bar;
	}
}
