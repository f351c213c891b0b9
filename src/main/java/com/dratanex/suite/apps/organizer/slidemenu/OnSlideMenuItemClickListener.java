/*
 * Declares one callback method that receives an integer item id from a slide menu.
 */
package com.dratanex.suite.apps.organizer.slidemenu;

public interface OnSlideMenuItemClickListener {
	public abstract void onSlideMenuItemClick(int itemId);
}
