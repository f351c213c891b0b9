/*
 * Exercises the folders tab in three ways: slide-menu commands that add, rename and delete
 * folders; per-row buttons for lock, layout, sort order and icon; and ChooseAppsGrid, which ticks
 * items into a folder. menu() opens the slide menu through the home item and clicks a position.
 * name() types into the newest dialog and confirms. Results are read from FoldersService.mFolders,
 * Application.mFolder and the default shared preferences. restart() is used to check what survives
 * a new process.
 */
package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dratanex.suite.apps.organizer.gridview.GridViewDragNDrop;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.utils.ChooseAppsGrid;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

public class FoldersTabTest extends PhoneTest {

	/**
	 * Starts the app as a returning user and shows tab 1, advancing the clock so the folder list
	 * can be read.
	 */
	private MainTabActivity foldersTab() {
		MainTabActivity activity = start();
		activity.mTabHost.setCurrentTab(1);
		Phone.advance(100);
		return activity;
	}

	/** Picks an entry of the slide menu. */
	private static void menu(MainTabActivity activity, int position) {
		// In these tests, position 0 leads to the add dialog, 1 to a delete list and 2 to a rename
		// list.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		((ListView) activity.findViewById(R.id.menu_listview)).performItemClick(null, position, position);
		Phone.advance(300);
	}

	/**
	 * Assumes the dialog's view has its EditText as its first child.
	 */
	private static void name(String name) {
		((EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0)).setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void foldersAreAddedRenamedAndRemoved() {
		MainTabActivity activity = foldersTab();
		menu(activity, 0);
		// An empty name is refused with "Invalid Name" and the existing "Games" with "Folder
		// Already Exists". "Work" is accepted, giving 9 entries in the table view.
		name("");
		assertEquals("Invalid Name", ShadowToast.getTextOfLatestToast());
		menu(activity, 0);
		name("Games");
		assertEquals("Folder Already Exists", ShadowToast.getTextOfLatestToast());
		menu(activity, 0);
		name("Work");
		assertTrue(FoldersService.mFolders.containsKey("Work"));
		assertEquals(9, activity.mFoldersTableView.getCount());

		// The new folder at row 8 is locked before it is renamed, so the check after restart shows
		// that the lock follows the new name "Office".
		tap(row(activity, activity.mFoldersListView, 8).findViewById(R.id.widget_lock));
		menu(activity, 2);
		shadowOf(dialog()).clickOnItem(8);
		name("Office");
		assertFalse(FoldersService.mFolders.containsKey("Work"));
		assertEquals("Office", FoldersService.mFolders.get("Office").mName);
		activity = restart();
		activity.mTabHost.setCurrentTab(1);
		Phone.advance(100);
		assertTrue(FoldersService.mFolders.get("Office").mLocked);

		// Camera is filed in Office first, so the delete can show the item returning to "" and
		// Categories_size falling back to 8.
		app("Camera").setFolder("Office", activity);
		menu(activity, 1);
		shadowOf(dialog()).clickOnItem(4);
		assertEquals("Folder Deleted", ShadowToast.getTextOfLatestToast());
		assertFalse(FoldersService.mFolders.containsKey("Office"));
		assertEquals("", app("Camera").mFolder);
		assertEquals(8, PreferenceManager.getDefaultSharedPreferences(activity).getInt("Categories_size", 0));
	}

	@Test
	public void aFolderRowLocksCyclesItsLayoutSortsAndTakesAnIcon() {
		MainTabActivity activity = foldersTab();
		// Row 1 is "Games". Each widget_icons tap raises mFolderLayout by one, 1 and then 2 here.
		tap(row(activity, activity.mFoldersListView, 1).findViewById(R.id.widget_lock));
		assertTrue(FoldersService.mFolders.get("Games").mLocked);
		tap(row(activity, activity.mFoldersListView, 1).findViewById(R.id.widget_icons));
		assertEquals(1, FoldersService.mFolders.get("Games").mFolderLayout);
		tap(row(activity, activity.mFoldersListView, 1).findViewById(R.id.widget_icons));
		assertEquals(2, FoldersService.mFolders.get("Games").mFolderLayout);

		// Sort-dialog item 1 sets mOrder to 1 and starts GridViewDragNDrop with the folder name in
		// the "Folder" extra.
		tap(row(activity, activity.mFoldersListView, 1).findViewById(R.id.widget_order));
		shadowOf(dialog()).clickOnItem(1);
		Intent customOrder = shadowOf(activity).getNextStartedActivity();
		assertEquals(GridViewDragNDrop.class.getName(), customOrder.getComponent().getClassName());
		assertEquals("Games", customOrder.getStringExtra("Folder"));
		assertEquals(1, FoldersService.mFolders.get("Games").mOrder);
		// Built from that intent, the drag-and-drop screen hides its add button and shows its
		// panel.
		org.robolectric.Robolectric.buildActivity(GridViewDragNDrop.class, customOrder).setup();
		assertEquals(View.GONE, GridViewDragNDrop.mActivity.findViewById(R.id.add).getVisibility());
		assertEquals(View.VISIBLE, GridViewDragNDrop.mActivity.findViewById(R.id.panelContent).getVisibility());

		// In the icon dialog, clicking grid position 3 gives folder_base_4.
		tap(row(activity, activity.mFoldersListView, 1).findViewById(R.id.app_icon));
		GridView icons = (GridView) shadowOf(dialog()).getView().findViewById(R.id.gridview);
		icons.performItemClick(icons.getChildAt(3), 3, 0);
		assertEquals(R.drawable.folder_base_4, FoldersService.mFolders.get("Games").mIcon);
	}

	@Test
	public void theChooserFiltersTicksAndSavesOnSelect() {
		MainTabActivity activity = foldersTab();
		// Opens ChooseAppsGrid for "Games". Its grid lists 5 apps, and after switching, 2 contacts
		// or 2 bookmarks.
		tap(row(activity, activity.mFoldersListView, 1).findViewById(R.id.widget_total_apps));
		ChooseAppsGrid chooser = started(ChooseAppsGrid.class);
		GridView grid = (GridView) chooser.findViewById(R.id.AppsGrid);
		assertEquals(5, grid.getAdapter().getCount());
		chooser.findViewById(R.id.contacts_button).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		chooser.findViewById(R.id.bookmarks_button).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		chooser.findViewById(R.id.applications_button).performClick();
		Phone.advance(100);
		// Each cell's second child is its checkbox, and cell 0 is Camera. Each click refiles
		// Camera at once: to "Games", then "", then "Games" again.
		CheckBox camera = (CheckBox) ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
		camera.performClick();
		assertEquals("Games", app("Camera").mFolder);
		assertTrue(camera.isChecked());
		camera.performClick();
		assertEquals("", app("Camera").mFolder);
		camera.performClick();
		// selectBtn saves and finishes the chooser. restart() then shows that the third tick was
		// kept.
		chooser.findViewById(R.id.selectBtn).performClick();
		Phone.advance(400);
		waitFor(chooser::isFinishing);
		restart();
		assertEquals("Games", app("Camera").mFolder);

		// Opened with no folder or widget, it shows an empty grid.
		chooser = Robolectric.buildActivity(ChooseAppsGrid.class).setup().get();
		chooser.findViewById(R.id.applications_button).performClick();
		assertEquals(null, ((GridView) chooser.findViewById(R.id.AppsGrid)).getAdapter());
	}
}
