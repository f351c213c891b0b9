/*
 * Walks the first-run tour of MainTabActivity through its three tabs by reading the title of each
 * overlay in turn, and checks that finishing a tab's steps stores that tab's help flag. After a
 * restart, no tab shows an overlay again.
 */
package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;

import standin.Phone;

public class TourTest extends PhoneTest {

	/**
	 * Reads the title of the overlay the activity currently holds, so mShowcaseView must not be
	 * null when this is called.
	 */
	private static String step(MainTabActivity activity) {
		return text(activity.mShowcaseView, R.id.showcase_title_text);
	}

	/** Dismisses the overlay on screen, and the next one appears. */
	private static String next(MainTabActivity activity) {
		activity.mShowcaseView.findViewById(R.id.showcase_button).performClick();
		// The click alone does not show the next overlay; 400 ms of main-thread time must pass
		// before its title can be read.
		Phone.advance(400);
		return step(activity);
	}

	@Test
	public void theTourStepsThroughEachTabOnceAndStaysAwayWhenDone() {
		MainTabActivity activity = Phone.launch();
		assertEquals("Home Button", step(activity));
		assertEquals("Application", next(activity));
		assertEquals("Lock", next(activity));
		assertEquals("Uninstall", next(activity));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ApplicationsHelp", false));

		// After a tab switch, 1100 ms pass before the title is read, which is enough for that
		// tab's first overlay to come up.
		activity.mTabHost.setCurrentTab(1);
		Phone.advance(1100);
		assertEquals("Folder Icon", step(activity));
		assertEquals("Folder Lock", next(activity));
		assertEquals("Folder Items", next(activity));
		assertEquals("Folder Items Order", next(activity));
		assertEquals("Folder Widget Layout", next(activity));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("FoldersHelp", false));

		activity.mTabHost.setCurrentTab(2);
		Phone.advance(1100);
		assertEquals("Contact", step(activity));
		assertEquals("Contact Picture", next(activity));
		assertEquals("Contact Action", next(activity));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("ContactsHelp", false));

		// The stored help flags outlive the restart, so the first tab shows no overlay and the
		// loop below checks the other two tabs.
		activity = restart();
		assertNull(activity.mShowcaseView);
		for (int tab = 1; tab < 3; tab++) {
			activity.mTabHost.setCurrentTab(tab);
			Phone.advance(1100);
			assertNull(activity.mShowcaseView);
		}
	}
}
