/*
 * Calls model and save code directly rather than through screens. It checks Folder sorting and
 * item counts, SaveData renames and deletes, the hidden rows left by MainTabActivity.sort, a full
 * save-and-load round trip, and how restarts and package updates treat contacts and apps. It also
 * checks the PIN rules. Each test sets fields by hand and then reads FoldersService's static state
 * and the default shared preferences.
 */
package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.data.SaveData;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.folders.Folder;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.tabs.PreferencesTab;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

public class RulesTest extends PhoneTest {

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	/**
	 * Joins the items' mName values with spaces. Every item is cast to Application, so this only
	 * suits lists of apps.
	 */
	private static String names(List<Object> items) {
		StringBuilder names = new StringBuilder();
		for (Object item : items)
			names.append(((Application) item).mName).append(' ');
		return names.toString().trim();
	}

	@Test
	public void aFolderSortsByNameByCustomOrderAndByUseAndCountsItsItems() {
		MainTabActivity activity = start();
		Folder games = FoldersService.mFolders.get("Games");
		// getTotalItems gives a two-digit string: 0 gives "00", 3 gives "03" and 10 gives "10".
		assertEquals("00", games.getTotalItems());
		// Each row is {mOrder, mMostUsedOrder} for Camera, Maps and Music. Sort 0 is by name:
		// Camera Maps Music. Sort 1 follows mOrder: Maps(1) Music(2) Camera(3). Sort 2 follows
		// use, highest first: Maps(9) Camera(5) Music(1).
		int[][] orderAndUse = { { 3, 5 }, { 1, 9 }, { 2, 1 } };
		String[] apps = { "Camera", "Maps", "Music" };
		for (int i = 0; i < 3; i++) {
			app(apps[i]).setFolder("Games", activity);
			app(apps[i]).mOrder = orderAndUse[i][0];
			app(apps[i]).mMostUsedOrder = orderAndUse[i][1];
		}
		assertEquals("Camera Maps Music", names(games.getObjectList()));
		games.mOrder = 1;
		assertEquals("Maps Music Camera", names(games.getObjectList()));
		games.mOrder = 2;
		assertEquals("Maps Camera Music", names(games.getObjectList()));
		assertEquals("03", games.getTotalItems());
		// Adding the same Notes app seven times raises the count from 3 to 10, so each repeat is
		// counted.
		for (int i = 0; i < 7; i++)
			games.addItemList(app("Notes"), activity);
		assertEquals("10", games.getTotalItems());
	}

	@Test
	public void renamingCarriesTheSettingsAndWidgetDeletingEmptiesAndATakenNameIsRefused() {
		MainTabActivity activity = start();
		// Folder settings are stored under the folder name as a prefix. A widget is bound to
		// "Games" through "<widget id>_FolderID".
		settings().edit().putInt("Games_SortOrder", 2).putInt("Games_FolderLayout", 1).putInt("Games_icon", R.drawable.folder_base_3).commit();
		int widget = Phone.placeWidget();
		settings().edit().putString(widget + "_FolderID", "Games").commit();
		app("Camera").setFolder("Games", activity);

		// Renaming to the taken name "Tools" returns false, shows a toast and leaves "Games" in
		// place.
		assertFalse(SaveData.RenameOrAddOrDelete(activity, "Games", "Tools", SaveData.CODE_RENAME, false));
		assertEquals("Folder Already Exists", ShadowToast.getTextOfLatestToast());
		assertTrue(FoldersService.mFolders.containsKey("Games"));

		// A rename copies each "<name>_" setting to the new prefix and removes the old keys. It
		// also rebinds the widget, refiles Camera and adds "Play" to mKeys.
		assertTrue(SaveData.RenameOrAddOrDelete(activity, "Games", "Play", SaveData.CODE_RENAME, false));
		assertEquals(2, settings().getInt("Play_SortOrder", 0));
		assertEquals(1, settings().getInt("Play_FolderLayout", 0));
		assertEquals(R.drawable.folder_base_3, settings().getInt("Play_icon", 0));
		assertFalse(settings().contains("Games_SortOrder"));
		assertEquals("Play", settings().getString(widget + "_FolderID", ""));
		assertEquals("Play", app("Camera").mFolder);
		assertTrue(Arrays.asList(FoldersService.mKeys).contains("Play"));

		// A delete unfiles Camera, removes the widget binding and the folder, and brings
		// Categories_size from 8 to 7.
		assertTrue(SaveData.RenameOrAddOrDelete(activity, "Play", "", SaveData.CODE_DELETE, false));
		assertEquals("", app("Camera").mFolder);
		assertFalse(settings().contains(widget + "_FolderID"));
		assertFalse(FoldersService.mFolders.containsKey("Play"));
		assertEquals(7, settings().getInt("Categories_size", 0));
	}

	@Test
	public void sortingHidesTheRowsAfterOrderingThem() {
		MainTabActivity activity = start();
		app("Camera").setFolder("Games", activity);
		app("Maps").setFolder("Games", activity);
		// With Camera and Maps in "Games", sort(1) moves them to positions 3 and 4 and hides those
		// rows, leaving Music first. sort(2) hides rows 2 to 4. sort(0) hides nothing and puts
		// Camera first.
		activity.sort(1);
		assertEquals(Arrays.asList(3, 4), activity.mHiddenItems);
		assertEquals("Camera", FoldersService.mApplications.get(3).mName);
		assertEquals("Music", FoldersService.mApplications.get(0).mName);
		activity.sort(2);
		assertEquals(Arrays.asList(2, 3, 4), activity.mHiddenItems);
		assertEquals("Music", FoldersService.mApplications.get(1).mName);
		activity.sort(0);
		assertTrue(activity.mHiddenItems.isEmpty());
		assertEquals("Camera", FoldersService.mApplications.get(0).mName);
	}

	@Test
	public void aSaveThenALoadGivesBackEveryField() throws Exception {
		// Every saved field of one app, one contact and one bookmark is set away from its default.
		// The data is saved with SaveDataAsync, and settle() waits for the save to end. LoadData
		// then rebuilds the lists, so each object is looked up again before its fields are
		// compared.
		MainTabActivity activity = start();
		Application camera = app("Camera");
		camera.setFolder("Games", activity);
		camera.setLocked(true);
		camera.mOrder = 7;
		camera.mMostUsedOrder = 4;
		camera.setNotification(true, activity);
		app("Maps").setAllow_Notification(false, activity);
		Contact alice = FoldersService.mContacts.get(0);
		alice.setFolder("Phone", activity);
		alice.mOrder = 3;
		alice.mMostUsedOrder = 2;
		alice.setAction(2);
		alice.mCustomPicture = "/nowhere/picture.png";
		Bookmark news = FoldersService.mBookmarks.get(1);
		news.setFolder("Internet", activity);
		news.mOrder = 5;
		news.mMostUsedOrder = 6;
		new SaveDataAsync(activity).execute(FoldersService.mAllObjectsList);
		settle();

		FoldersService.LoadData(activity, false);
		camera = app("Camera");
		assertEquals("com.example.camera.Main", camera.mIntent);
		assertEquals("com.example.camera", camera.mLaunchIntent.getComponent().getPackageName());
		assertEquals("Games", camera.mFolder);
		assertTrue(camera.mLocked);
		assertEquals(7, camera.mOrder);
		assertEquals(4, camera.mMostUsedOrder);
		assertTrue(camera.mNotification);
		assertFalse(app("Maps").mAllowNotification);
		assertTrue(FoldersService.mFolders.get("Games").mObjectsList.contains(camera));
		alice = FoldersService.mContacts.get(0);
		assertEquals("Alice Smith", alice.mName);
		assertEquals(1, alice.mContactId);
		// The contact uri is rebuilt from contact id 1.
		assertEquals(Uri.parse("content://com.android.contacts/contacts/1"), alice.mContactUri);
		assertEquals("Phone", alice.mFolder);
		assertEquals(3, alice.mOrder);
		assertEquals(2, alice.mMostUsedOrder);
		assertEquals(2, alice.mAction);
		assertEquals("/nowhere/picture.png", alice.mCustomPicture);
		assertEquals("555-0101", alice.mPhoneNumbers.get(0).getNumber());
		assertEquals(2, FoldersService.mBookmarks.size());
		news = FoldersService.mBookmarks.get(1);
		assertEquals("http://news.example.org/", news.mUrl);
		assertEquals("News", news.mName);
		assertEquals("Internet", news.mFolder);
		assertEquals(5, news.mOrder);
		assertEquals(6, news.mMostUsedOrder);
		assertTrue(FoldersService.mFolders.get("Internet").mObjectsList.contains(news));
		assertNotNull(news.mFavIcon);
		assertTrue(FoldersService.mLoadFinished);
	}

	@Test
	public void aContactGoneFromThePhoneIsDroppedOnTheNextStart() {
		MainTabActivity activity = start();
		// Contact 2 is filed and the data settled, so the saved data includes it. It is then
		// removed from the phone's contacts before restart(), which drops it from both the list
		// and the "Phone" folder.
		FoldersService.mContacts.get(1).setFolder("Phone", activity);
		settle();
		Phone.contacts.removeContact(2);
		restart();
		assertEquals(1, FoldersService.mContacts.size());
		assertEquals("Alice Smith", FoldersService.mContacts.get(0).mName);
		assertTrue(FoldersService.mFolders.get("Phone").mObjectsList.isEmpty());
	}

	@Test
	public void anAppReplacedByAnUpdateStaysInItsFolder() {
		MainTabActivity activity = start();
		Application camera = app("Camera");
		camera.setFolder("Games", activity);
		// The true flag marks the removal as part of an update. The same Camera object stays
		// listed and filed.
		Phone.uninstall("com.example.camera", true);
		assertSame(camera, app("Camera"));
		assertTrue(FoldersService.mFolders.get("Games").mObjectsList.contains(camera));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void thePinLockRefusesAShortPinAndAWrongOne() {
		start();
		PreferencesTab preferences = Robolectric.buildActivity(PreferencesTab.class).setup().get();
		// A two-digit PIN is refused with a toast. Nothing is stored and the lock stays off.
		preferences.findPreference("lock_activated").performClick(preferences.getPreferenceScreen());
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.Family_Filter_Pass)).setText("12");
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Pin must have 4 numbers", ShadowToast.getTextOfLatestToast());
		assertFalse(settings().contains("lock_pin"));
		assertFalse(settings().getBoolean("lock_activated", true));

		// With "1234" stored, entering "9999" opens a dialog with the error title, and the lock
		// stays off.
		settings().edit().putString("lock_pin", "1234").commit();
		preferences.findPreference("lock_activated").performClick(preferences.getPreferenceScreen());
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.Family_Filter_Pass)).setText("9999");
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(preferences.getString(R.string.error_title), shadowOf(dialog()).getTitle());
		assertFalse(settings().getBoolean("lock_activated", false));
	}
}
