/*
 * Drives the folder widget end to end under Robolectric: ConfigWidget binds a widget id to a
 * folder, and FolderWidget draws that folder's layout. GridViewDragNDrop then opens as a popup
 * listing the folder's items. The helpers share the activity and widget fields, and the order is
 * start, set up the folder, configure, then open. Most state lives in static fields
 * (FoldersService maps, GridViewDragNDrop.gridView and timer, BaseDynamicGridAdapter.mItems), so
 * each step reads the current popup through them rather than through a returned instance.
 */
package com.dratanex.suite.apps.organizer.gridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.PhoneTest;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.folders.Folder;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.utils.ChooseAppsGrid;
import com.dratanex.suite.apps.organizer.widget.ConfigWidget;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

public class WidgetPopupTest extends PhoneTest {

	/**
	 * Set by start() in each test; setFolder calls need it as their context.
	 */
	private MainTabActivity activity;
	/**
	 * Id of the placed widget, carried in the appWidgetId extra each time the popup is opened.
	 */
	private int widget;

	@After
	public void stopTimers() {
		// The timer is static, so one left running after a test could still fire during the next
		// test.
		if (GridViewDragNDrop.timer != null)
			GridViewDragNDrop.timer.cancel();
	}

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	/**
	 * Picks the row at index folder in the configuration list, the same way a tap would, then
	 * idles so the widget update and any services it starts have run.
	 */
	private static ConfigWidget configure(int widgetId, int folder) {
		ConfigWidget config = Robolectric.buildActivity(ConfigWidget.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
		ListView folders = (ListView) config.findViewById(R.id.listview);
		folders.performItemClick(folders.getChildAt(folder), folder, 0);
		Phone.idle();
		return config;
	}

	/** The Games folder, holding a contact, an app, a bookmark and another app, on a widget. */
	private GridViewDragNDrop popup() {
		activity = start();
		app("Camera").setFolder("Games", activity);
		app("Maps").setFolder("Games", activity);
		FoldersService.mContacts.get(0).setFolder("Games", activity);
		FoldersService.mBookmarks.get(0).setFolder("Games", activity);
		widget = Phone.placeWidget();
		// Row 1 of the configuration list is the Games folder, as the first test asserts through
		// the stored widget setting.
		configure(widget, 1);
		return open();
	}

	private GridViewDragNDrop open() {
		GridViewDragNDrop popup = Robolectric.buildActivity(GridViewDragNDrop.class, new Intent().putExtra("appWidgetId", widget)).setup().get();
		// 100 ms lets the popup fill its grid before it is touched.
		Phone.advance(100);
		return popup;
	}

	private static void touch(int position) {
		// getChildAt indexes only the visible children, so the adapter position is shifted by the
		// first visible one. For example, position 83 with row 70 at the top is child 13.
		GridViewDragNDrop.gridView.performItemClick(GridViewDragNDrop.gridView.getChildAt(position - GridViewDragNDrop.gridView.getFirstVisiblePosition()), position, 0);
		// 700 ms covers whatever the tap starts (a launch, a dialog or a popup window) before the
		// result is checked.
		Phone.advance(700);
	}

	private static Intent next() {
		// Takes the oldest activity start not yet read, so every test reads each start in the
		// order it happened.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aWidgetIsBoundToOneFolderShowsItsLayoutAndOpensThePopup() {
		activity = start();
		widget = Phone.placeWidget();
		// Until a folder is chosen, the widget shows only its loading text.
		assertEquals("Loading...", text(Phone.widgetView(widget), R.id.bottom_widget));
		ConfigWidget config = configure(widget, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals("Games", settings().getString(widget + "_FolderID", ""));
		app("Camera").setFolder("Games", activity);
		View view = Phone.widgetView(widget);
		assertEquals("Games", text(view, R.id.bottom_widget));
		// With one app in the folder, the widget uses its four-icon layout and puts the app's icon
		// in the first cell.
		assertEquals(View.VISIBLE, view.findViewById(R.id.widget_layout_4).getVisibility());
		assertNotNull(((ImageView) view.findViewById(R.id.app_widget_icon4_1)).getDrawable());
		Folder games = FoldersService.mFolders.get("Games");
		// Each stored layout value switches the widget to a different set of cells: value 1 shows
		// the nine-cell set and value 2 the single-cell set. The four-cell set is hidden in both
		// cases.
		for (int layout : new int[] { 1, 2 }) {
			settings().edit().putInt("Games_FolderLayout", layout).commit();
			games.setFolderLayout(activity, settings());
			Phone.idle();
			view = Phone.widgetView(widget);
			assertEquals(layout == 1 ? View.VISIBLE : View.INVISIBLE, view.findViewById(R.id.widget_layout_9).getVisibility());
			assertEquals(layout == 2 ? View.VISIBLE : View.INVISIBLE, view.findViewById(R.id.widget_layout_1).getVisibility());
			assertEquals(View.INVISIBLE, view.findViewById(R.id.widget_layout_4).getVisibility());
		}

		// A second widget bound to a folder that already has one is refused with a toast and a
		// cancelled result.
		ConfigWidget second = configure(Phone.placeWidget(), 1);
		assertEquals("Folder Widget already active", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());

		view.findViewById(R.id.main_widget).performClick();
		Intent popup = next();
		assertEquals(GridViewDragNDrop.class.getName(), popup.getComponent().getClassName());
		assertEquals(widget, popup.getIntExtra("appWidgetId", 0));
	}

	@Test
	public void theItemsOfThePopupLaunchCallAndOpen() {
		GridViewDragNDrop popup = popup();
		assertEquals(4, GridViewDragNDrop.gridView.getAdapter().getCount());
		touch(1);
		assertEquals("com.example.camera.Main", next().getComponent().getClassName());
		// Launching Camera from the popup records it as the most used app, then the popup
		// finishes.
		assertEquals(1, app("Camera").mMostUsedOrder);
		assertTrue(popup.isFinishing());

		open();
		touch(2);
		Intent browser = next();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/", browser.getDataString());

		Contact alice = FoldersService.mContacts.get(0);
		// With mAction 1, tapping the contact dials directly. With 0, it opens a popup window of
		// four quick actions, and the second of them sends an SMS.
		alice.mAction = 1;
		open();
		touch(0);
		assertEquals("tel:555-0101", next().getDataString());

		alice.mAction = 0;
		open();
		touch(0);
		ViewGroup actions = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		assertEquals(4, actions.getChildCount());
		actions.getChildAt(1).performClick();
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555-0101", sms.getDataString());
	}

	@Test
	public void aScrolledPopupOpensTheTappedAppAndContact() {
		for (int i = 0; i < 80; i++)
			Phone.installApp("App " + i, "com.example.app" + i, 0, 1024, 0, 0);
		popup();
		for (int i = 0; i < 80; i++)
			app("App " + i).setFolder("Games", activity);
		open();
		DynamicGridView grid = GridViewDragNDrop.gridView;
		// Four original items plus 80 apps gives 84 items, so the last index is 83; selecting it
		// scrolls the grid off its first row.
		int last = grid.getAdapter().getCount() - 1;
		grid.setSelection(last);
		Phone.advance(100);
		assertTrue(grid.getFirstVisiblePosition() > 0);
		// The tapped app is read from the folder's own list rather than worked out by hand,
		// because its position depends on the order the folder sorts into.
		Object tapped = FoldersService.mFolders.get("Games").getObjectList().get(last);
		touch(last);
		assertEquals(((Application) tapped).mIntent, next().getComponent().getClassName());

		// Bob, after the apps in name order, opens his quick actions.
		FoldersService.mContacts.get(1).setFolder("Games", activity);
		open();
		int bob = FoldersService.mFolders.get("Games").getObjectList().indexOf(FoldersService.mContacts.get(1));
		GridViewDragNDrop.gridView.setSelection(bob);
		Phone.advance(100);
		assertTrue(GridViewDragNDrop.gridView.getFirstVisiblePosition() > 0);
		touch(bob);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void aLockedAppAndALockedFolderAskForThePin() {
		// Turns on the lock with PIN 1234 before the app loads. Click sounds are also on, so the
		// taps play the sound, which media that plays (set up in Phone.boot) allows.
		settings().edit().putBoolean("lock_activated", true).putString("lock_pin", "1234").putBoolean("Sound_Click", true).commit();
		popup();
		// Only Maps is locked, so touching position 3 asks for the PIN before the launch.
		app("Maps").setLocked(true);
		touch(3);
		Dialog pin = ShadowDialog.getLatestDialog();
		((EditText) pin.findViewById(R.id.pin_box)).setText("1234");
		pin.findViewById(R.id.close).performClick();
		assertEquals("com.example.maps.Main", next().getComponent().getClassName());
		// Back on the PIN dialog brings the grid back.
		GridViewDragNDrop popup = open();
		touch(3);
		// Cancelling the dialog leaves the popup open with its grid visible instead of finishing
		// it.
		ShadowDialog.getLatestDialog().cancel();
		Phone.idle();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_root).getVisibility());

		// Once the whole folder is locked, opening the popup hides its grid until the right PIN is
		// entered.
		FoldersService.mFolders.get("Games").setLocked(settings());
		popup = open();
		assertEquals(View.INVISIBLE, popup.findViewById(R.id.layout_root).getVisibility());
		pin = ShadowDialog.getLatestDialog();
		((EditText) pin.findViewById(R.id.pin_box)).setText("1234");
		pin.findViewById(R.id.close).performClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.layout_root).getVisibility());

		popup = open();
		pin = ShadowDialog.getLatestDialog();
		((EditText) pin.findViewById(R.id.pin_box)).setText("0000");
		pin.findViewById(R.id.close).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void theFolderIsRenamedFilledReorderedAndEmptiedFromThePopup() {
		GridViewDragNDrop popup = popup();
		// The add button opens the app chooser after a 500 ms delay, handing it the widget id so
		// the choice goes to this widget's folder.
		popup.findViewById(R.id.add).performClick();
		Phone.advance(500);
		Intent add = next();
		assertEquals(ChooseAppsGrid.class.getName(), add.getComponent().getClassName());
		assertEquals(widget, add.getIntExtra("appWidgetId", 0));

		DynamicGridView grid = GridViewDragNDrop.gridView;
		// A long-click starts drag mode on the contact at index 0. The move and up events below,
		// aimed at the centre of child 1, drop it on Camera's cell, so the two swap.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Phone.advance(100);
		View target = grid.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, target.getLeft() + target.getWidth() / 2, target.getTop() + target.getHeight() / 2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, target.getLeft() + target.getWidth() / 2, target.getTop() + target.getHeight() / 2, 0));
		assertSame(app("Camera"), BaseDynamicGridAdapter.mItems.get(0));
		popup.findViewById(R.id.close).performClick();
		Phone.advance(800);
		// The new order is saved only when the popup closes, so settle waits until that work has
		// finished before the orders are checked.
		settle();
		assertEquals(1, FoldersService.mFolders.get("Games").mOrder);
		assertSame(app("Camera"), FoldersService.mFolders.get("Games").getObjectList().get(0));
		// Orders count from 1: after the swap, the contact is second and gets 2.
		assertEquals(2, FoldersService.mContacts.get(0).mOrder);

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Phone.advance(100);
		// Drag mode shows delete icons; child 3 is Maps, and deleting it clears its folder and
		// leaves three items.
		grid.getChildAt(3).findViewById(R.id.app_icon_delete).performClick();
		assertEquals("", app("Maps").mFolder);
		assertEquals(3, GridViewDragNDrop.gridView.getAdapter().getCount());

		((EditText) popup.findViewById(R.id.folder_name)).setText("Fun");
		// The new name is kept only once close runs. After that, the folder exists under Fun alone
		// and the widget's stored folder id follows it.
		popup.onBackPressed();
		popup.findViewById(R.id.close).performClick();
		Phone.advance(800);
		assertTrue(FoldersService.mFolders.containsKey("Fun"));
		assertFalse(FoldersService.mFolders.containsKey("Games"));
		assertEquals("Fun", settings().getString(widget + "_FolderID", ""));
	}
}
