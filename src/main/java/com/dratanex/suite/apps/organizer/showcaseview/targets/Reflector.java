/*
 * Finds action bar parts, the home button and action items, and names three kinds of action bar.
 */
package com.dratanex.suite.apps.organizer.showcaseview.targets;

import android.view.View;
import android.view.ViewParent;

interface Reflector {

	ViewParent getActionBarView();

	void showcaseActionItem(int itemId);

	View getHomeButton();

	public enum ActionBarType {
		STANDARD, APP_COMPAT, ACTIONBAR_SHERLOCK
	}
}
