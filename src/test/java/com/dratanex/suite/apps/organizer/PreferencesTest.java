/*
 * Drives PreferencesTab, built on its own after start() has set the returning-user flags.
 * Preferences are clicked by key and the dialogs they open are answered, with results read from
 * the default shared preferences. Covered are a checkbox that persists, setting and keeping the
 * PIN lock, the label colour, the bubble icon, choosing an icon pack, the notifications filter and
 * a backup to external storage. open() must run first, because click() uses the preferences field
 * it sets.
 */
package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.tabs.PreferencesTab;
import com.dratanex.suite.apps.organizer.utils.NotificationsFilter;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

public class PreferencesTest extends PhoneTest {

	private PreferencesTab preferences;

	private PreferencesTab open() {
		start();
		preferences = Robolectric.buildActivity(PreferencesTab.class).setup().get();
		return preferences;
	}

	@SuppressWarnings("deprecation")
	private void click(String key) {
		// Uses the deprecated performClick(PreferenceScreen) form, hence the suppression.
		preferences.findPreference(key).performClick(preferences.getPreferenceScreen());
		Phone.advance(100);
	}

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void theSettingsAreKeptAndTheirDialogsApply() {
		open();
		click("widget_label");
		assertTrue(settings().getBoolean("widget_label", false));
		// A second, freshly built PreferencesTab shows the box ticked, so the value is read back
		// from storage.
		assertTrue(((CheckBoxPreference) Robolectric.buildActivity(PreferencesTab.class).setup().get().findPreference("widget_label")).isChecked());

		// With no PIN stored, typing "1234" and pressing the negative button stores the PIN and
		// turns the lock on.
		click("lock_activated");
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.Family_Filter_Pass)).setText("1234");
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1234", settings().getString("lock_pin", ""));
		assertTrue(settings().getBoolean("lock_activated", false));
		// A wrong PIN, whose error is cancelled, and then a cancelled dialog leave the lock on.
		click("lock_activated");
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.Family_Filter_Pass)).setText("0000");
		press(AlertDialog.BUTTON_NEGATIVE);
		press(AlertDialog.BUTTON_POSITIVE);
		click("lock_activated");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(settings().getBoolean("lock_activated", false));

		// The typed "#ff112233" is saved as the int 0xff112233 and also shown as the summary.
		click("widget_label_color");
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.color_picker_view)).setText("#ff112233");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xff112233, settings().getInt("widget_label_color", 0));
		assertEquals("#ff112233", preferences.findPreference("widget_label_color").getSummary());

		// Clicking the first bubble cell saves ic_chat_multiple.
		click("Message_Bubble_Icon");
		GridView bubbles = (GridView) shadowOf(dialog()).getView().findViewById(R.id.gridview);
		bubbles.performItemClick(bubbles.getChildAt(0), 0, 0);
		assertEquals(R.drawable.ic_chat_multiple, settings().getInt("Message_Bubble_Icon", 0));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void theIconPacksAreListedAndOneIsChosen() {
		// Registering an activity filter for the "org.adw.launcher.THEMES" action makes the new
		// package appear as an icon pack. The dialog then has 2 entries, with the pack at position
		// 1.
		Phone.installApp("Round Icons", "com.example.icons", 0, 1024, 0, 0);
		shadowOf(Phone.context().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.icons", "com.example.icons.Main"), new IntentFilter("org.adw.launcher.THEMES"));
		open();
		click("Icon_Package");
		assertEquals(2, dialog().getListView().getAdapter().getCount());
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("com.example.icons", settings().getString("Package_Icons", ""));
		// Camera still has an icon after the pack is switched.
		assertTrue(app("Camera").getIcon() != null);
	}

	@Test
	public void theNotificationsFilterTakesAnAppOut() {
		open();
		click("Filter_Notifications");
		// The second child of the first cell toggles Camera. Saving turns off notifications only
		// for Camera, leaving Maps allowed.
		NotificationsFilter filter = started(NotificationsFilter.class);
		GridView grid = (GridView) filter.findViewById(R.id.AppsGrid);
		((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
		filter.findViewById(R.id.selectBtn).performClick();
		assertFalse(app("Camera").mAllowNotification);
		assertTrue(app("Maps").mAllowNotification);

		// With the app list emptied, selectBtn still finishes the filter screen.
		FoldersService.mApplications.clear();
		filter = Robolectric.buildActivity(NotificationsFilter.class).setup().get();
		filter.findViewById(R.id.selectBtn).performClick();
		assertTrue(filter.isFinishing());
	}

	@Test
	public void aBackupCopiesTheListAndTheSettings() {
		open();
		// Lets background saves end first, so the backup copies a written list. Both backup files
		// must then be non-empty.
		settle();
		click("backup_pref");
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("Backup saved to SDCARD", ShadowToast.getTextOfLatestToast());
		File backup = new File(Environment.getExternalStorageDirectory(), "Suite Organizer Backup");
		assertTrue(new File(backup, "suite_folder_organizer_list.backup").length() > 0);
		assertTrue(new File(backup, "suite_folder_organizer_preferences.backup").length() > 0);
	}
}
