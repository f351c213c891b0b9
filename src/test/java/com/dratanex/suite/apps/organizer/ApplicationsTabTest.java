/*
 * Robolectric tests of the applications tab, run on the phone data that Phone holds: loading, the
 * per-app rows, filing an app into a folder, locking, uninstalling, pull-to-refresh, the
 * slide-menu folder filter and cache cleaning. Each test starts the activity with start() and then
 * checks FoldersService's static collections and the rendered rows. restart(), row(), text(),
 * tap(), dialog(), press(), app() and waitFor() come from PhoneTest.
 */
package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dratanex.suite.apps.organizer.services.FoldersService;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import standin.Phone;

public class ApplicationsTabTest extends PhoneTest {

	@Test
	public void launchLoadsThePhoneWithTheProgressRingAndEnablesTheTabs() {
		MainTabActivity activity = start();
		// The ring must have moved past zero and be hidden once loading is done.
		assertTrue(com.dratanex.suite.apps.organizer.tabs.ApplicationsTab.mProgressDialog.getProgress() > 0);
		assertEquals(View.GONE, com.dratanex.suite.apps.organizer.tabs.ApplicationsTab.mProgressDialog.getVisibility());
		// Five apps are expected from the phone data, and the contact list holds two.
		assertEquals(5, FoldersService.mApplications.size());
		assertEquals("Alice Smith", FoldersService.mContacts.get(0).mName);
		assertEquals(2, FoldersService.mContacts.size());
		// Only the rows marked as bookmarks, not the history.
		assertEquals(2, FoldersService.mBookmarks.size());
		// Folder names must come out in exactly this order.
		assertEquals("[Applications, Games, Internet, Multimedia, Phone, Social Networks, Tools, Travel]", FoldersService.mFolders.keySet().toString());
		// Each of the first four tabs is enabled once loading ends.
		for (int i = 0; i < 4; i++)
			assertTrue(activity.mTabHost.getTabWidget().getChildTabViewAt(i).isEnabled());
	}

	@Test
	public void aPhoneWithoutContactsOrBrowserProvidersStillLoads() {
		// Resetting the resolver before start() leaves no contacts or browser provider, yet the
		// apps still load.
		ShadowContentResolver.reset();
		start();
		assertEquals(5, FoldersService.mApplications.size());
		assertTrue(FoldersService.mBookmarks.isEmpty());
	}

	@Test
	public void eachRowShowsTheAppsSizesFromItsPackageStats() {
		MainTabActivity activity = start();
		// Camera is expected at row 1 and Maps at row 2.
		View camera = row(activity, activity.mApplicationsListView, 1);
		assertEquals("Camera", text(camera, R.id.app_name));
		assertEquals("Folder: ", text(camera, R.id.category));
		// A size that is zero hides its field, as the obb size does for Camera and the cache size
		// for Maps.
		assertEquals("Cache: 2.1 MB", text(camera, R.id.cache));
		assertEquals("Size: 5.2 MB", text(camera, R.id.app_size));
		assertEquals("Data: 1.0 MB", text(camera, R.id.data_size));
		assertEquals(View.GONE, camera.findViewById(R.id.obb_size).getVisibility());
		View maps = row(activity, activity.mApplicationsListView, 2);
		assertEquals(View.GONE, maps.findViewById(R.id.cache).getVisibility());
		assertEquals("Obb: 52 MB", text(maps, R.id.obb_size));
	}

	@Test
	public void anAppIsFiledFromItsRowKeptAfterARestartAndTakenOut() {
		MainTabActivity activity = start();
		// Tapping the row opens a dialog titled with the app's name; its item 1 files the app in
		// Games.
		tap(row(activity, activity.mApplicationsListView, 1).findViewById(R.id.table_row1));
		assertEquals("Camera", shadowOf(dialog()).getTitle());
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Games", app("Camera").mFolder);
		assertTrue(FoldersService.mFolders.get("Games").mObjectsList.contains(app("Camera")));

		// After restart() the folder must still hold, so it is stored and not only in memory.
		activity = restart();
		assertEquals("Games", app("Camera").mFolder);
		assertTrue(FoldersService.mFolders.get("Games").mObjectsList.contains(app("Camera")));
		tap(row(activity, activity.mApplicationsListView, 1).findViewById(R.id.table_row1));
		// For a filed app the same tap asks to take it out, and the positive button does so.
		press(android.app.AlertDialog.BUTTON_POSITIVE);
		assertEquals("", app("Camera").mFolder);
		assertTrue(FoldersService.mFolders.get("Games").mObjectsList.isEmpty());
		// The null check only makes restart() run before app() is read; the emptied folder must
		// survive that restart too.
		assertEquals("", restart() == null ? null : app("Camera").mFolder);
	}

	@Test
	public void theLockOfARowLocksAndUnlocksTheApp() {
		MainTabActivity activity = start();
		View lock = row(activity, activity.mApplicationsListView, 1).findViewById(R.id.app_lock);
		tap(lock);
		assertTrue(app("Camera").mLocked);
		// The row is fetched again so that its lock icon is read after the change.
		assertEquals(R.drawable.ic_locked, shadowOf(((android.widget.ImageView) row(activity, activity.mApplicationsListView, 1).findViewById(R.id.app_lock)).getDrawable()).getCreatedFromResId());
		tap(row(activity, activity.mApplicationsListView, 1).findViewById(R.id.app_lock));
		assertFalse(app("Camera").mLocked);
	}

	@Test
	public void anUninstalledAppLeavesTheListAndItsFolder() {
		MainTabActivity activity = start();
		// Filing Maps first lets the test check that the uninstall also takes it out of its
		// folder.
		app("Maps").setFolder("Tools", activity);
		tap(row(activity, activity.mApplicationsListView, 2).findViewById(R.id.uninstall));
		// The uninstall button starts ACTION_DELETE for a result, with a package URI as data.
		Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.maps", delete.getDataString());
		// As on a phone, PACKAGE_REMOVED comes before the uninstaller's result.
		Phone.uninstall("com.example.maps", false);
		// Only Maps goes; the other three apps stay, so the table shows four.
		shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null);
		assertNull(app("Maps"));
		for (String name : new String[] { "Camera", "Music", "Notes" })
			assertTrue(name, app(name) != null);
		assertEquals(4, activity.mApplicationsTableView.getCount());
		assertTrue(FoldersService.mFolders.get("Tools").mObjectsList.isEmpty());
	}

	@Test
	public void pullingTheListDownReadsTheCacheSizesAgain() {
		MainTabActivity activity = start();
		// 9 MB in bytes is 9437184, which the row is expected to print as 9.4 MB.
		Phone.STATS.get("com.example.camera").cacheSize = 9 * 1024 * 1024;
		ListView list = activity.mApplicationsListView;
		long now = SystemClock.uptimeMillis();
		// A down at y=10 and an up at y=400 make a 390 px pull, meant to pass the header's height
		// and start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		// waitFor polls until the new cache size reaches the model.
		waitFor(() -> app("Camera").mCache == 9 * 1024 * 1024);
		assertEquals("Cache: 9.4 MB", text(row(activity, list, 1), R.id.cache));
	}

	@Test
	public void theSlideMenuFiltersTheList() {
		MainTabActivity activity = start();
		app("Camera").setFolder("Games", activity);
		ListView menu = (ListView) activity.findViewById(R.id.menu_listview);
		// Home opens the slide menu.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.slideMenu).getVisibility());
		// Menu item 1 leaves the four apps that have no folder, with filed Camera hidden.
		menu.performItemClick(null, 1, 1);
		// Advancing 500 ms lets the menu's delayed hide run.
		Phone.advance(500);
		assertEquals(View.GONE, activity.findViewById(R.id.slideMenu).getVisibility());
		assertEquals(4, activity.mApplicationsTableView.getCount());
		assertEquals("Folder: ", text(row(activity, activity.mApplicationsListView, 4), R.id.category));
		// Back from another screen, and from another tab, the filter still hides the filed app.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
		activity.mTabHost.setCurrentTab(1);
		activity.mTabHost.setCurrentTab(0);
		Phone.advance(100);
		for (int row = 1; row <= 4; row++)
			assertEquals("Folder: ", text(row(activity, activity.mApplicationsListView, row), R.id.category));

		// Item 2 is expected to show just Camera and Music.
		menu.performItemClick(null, 2, 2);
		Phone.advance(100);
		assertEquals(2, activity.mApplicationsTableView.getCount());
		assertEquals("Camera", text(row(activity, activity.mApplicationsListView, 1), R.id.app_name));
		assertEquals("Music", text(row(activity, activity.mApplicationsListView, 2), R.id.app_name));

		// Item 0 shows all five apps again.
		menu.performItemClick(null, 0, 0);
		assertEquals(5, activity.mApplicationsTableView.getCount());
	}

	@Test
	public void cleanCacheFreesTheCachesAndReadsTheSizesAgain() {
		MainTabActivity activity = start();
		// Menu item 3 starts the cache clean, which shows the progress dialog until cleaning
		// completes.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		((ListView) activity.findViewById(R.id.menu_listview)).performItemClick(null, 3, 3);
		Phone.advance(500);
		assertSame(MainTabActivity.progressDialog, ShadowDialog.getLatestDialog());
		waitFor(() -> !MainTabActivity.progressDialog.isShowing());
		// The phone's stats and the app model both drop to 0, and the zero cache then hides the
		// row's cache field.
		assertEquals(0, Phone.STATS.get("com.example.camera").cacheSize);
		assertEquals(0, app("Camera").mCache);
		assertEquals(View.GONE, row(activity, activity.mApplicationsListView, 1).findViewById(R.id.cache).getVisibility());
	}
}
