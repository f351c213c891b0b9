/*
 * Carries the id, title and icon of one popup button. QuickAction shows the title and icon and
 * hands the id to its listener on a tap.
 */
package com.dratanex.suite.apps.organizer.contacts.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One button of a QuickAction popup.
 */
public class ActionItem {
	private int mActionId;
	private String mTitle;
	private Drawable mIcon;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public int getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
