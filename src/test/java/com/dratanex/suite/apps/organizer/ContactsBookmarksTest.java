/*
 * Drives the contacts and bookmarks tabs of MainTabActivity through the PhoneTest helpers and
 * checks the results in FoldersService's static lists and folder map. The contacts test gives one
 * contact a photo and another a birthday set to today. It then files a contact, cycles its action,
 * picks a gallery picture, restarts to reload the picture, and clears it back to the photo. The
 * bookmarks test reads two bookmark rows and files the first one. After each tab switch, the clock
 * is advanced before any row is read.
 */
package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

import standin.Phone;

public class ContactsBookmarksTest extends PhoneTest {

	/**
	 * Encodes a square bitmap of the given side, filled with one colour, as PNG bytes. PNG is
	 * lossless, so the quality argument of 100 has no effect. It is called with 20 px for the
	 * contact photo and 800 px for the gallery file, so an icon width later shows which picture
	 * the contact is using.
	 */
	private static byte[] png(int size) {
		Bitmap picture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Opens the picture dialog from a row's favicon, checks entry choice and confirms. In this
	 * test, choice 1 leads to a gallery pick and choice 0 clears the custom picture.
	 */
	private static void pickPicture(int choice, View row) {
		row.findViewById(R.id.favicon).performClick();
		dialog().getListView().setItemChecked(choice, true);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void theContactsTabListsFilesCyclesTheActionAndSetsPictures() throws IOException {
		// Contact 1 gets a 20 px photo, so an icon width of 20 means the phone's own photo is
		// shown.
		Phone.contacts.addPhoto(1, png(20));
		java.util.Calendar today = java.util.Calendar.getInstance();
		// Builds today's birthday in the year-less "--MM-DD" form; 17 May gives "--05-17", with
		// the month made 1-based. Only contact 2 is expected to carry a birthday icon as a result.
		Phone.contacts.addBirthday(2, String.format("--%02d-%02d", today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DAY_OF_MONTH)));
		MainTabActivity activity = start();
		activity.mTabHost.setCurrentTab(2);
		Phone.advance(100);
		View alice = row(activity, activity.mContactsListView, 0);
		assertEquals("Alice Smith", text(alice, R.id.title));
		assertEquals("Birthday: 1990-05-17", text(alice, R.id.birthday));
		assertEquals("At the beach", text(alice, R.id.social_network));
		// The year-less birthday is shown as stored, after the "Birthday: " label.
		assertTrue(text(row(activity, activity.mContactsListView, 1), R.id.birthday).startsWith("Birthday: --"));
		Contact contact = FoldersService.mContacts.get(0);
		assertEquals(null, contact.mIconBirthday);
		assertTrue(FoldersService.mContacts.get(1).mIconBirthday != null);
		assertEquals("555-0101", contact.mPhoneNumbers.get(0).getNumber());

		// Item 4 of the row dialog files the contact into "Phone". Filing sets mFolder and also
		// adds the contact to that folder's object list.
		tap(alice);
		shadowOf(dialog()).clickOnItem(4);
		assertEquals("Phone", contact.mFolder);
		assertTrue(FoldersService.mFolders.get("Phone").mObjectsList.contains(contact));

		// One tap on the action button sets mAction to 1, and the freshly looked-up row then shows
		// the ic_call drawable.
		tap(alice.findViewById(R.id.contact_action));
		assertEquals(1, contact.mAction);
		assertEquals(R.drawable.ic_call, shadowOf(((ImageView) row(activity, activity.mContactsListView, 0).findViewById(R.id.contact_action)).getDrawable()).getCreatedFromResId());

		assertEquals(20, contact.getIcon().getWidth());
		pickPicture(1, row(activity, activity.mContactsListView, 0));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The 800 px PNG is written to the cache directory and registered with Phone.gallery, and
		// its uri comes back as the pick result.
		File picture = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(png(800));
		out.close();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Phone.gallery.addImage(picture.getPath())));
		// 800 px is read at a quarter, the largest power of two that keeps 192 px (48 dp * 4).
		assertEquals(200, contact.getIcon().getWidth());
		// The picked image is kept as a file, and mCustomPicture holds its path.
		assertTrue(new File(contact.mCustomPicture).exists());

		// The path is remembered so that, after restart() reloads the saved data, the reloaded
		// contact can be checked for the same path and a 200 px icon.
		String kept = contact.mCustomPicture;
		activity = restart();
		activity.mTabHost.setCurrentTab(2);
		Phone.advance(100);
		contact = FoldersService.mContacts.get(0);
		assertEquals(kept, contact.mCustomPicture);
		assertEquals(200, contact.getIcon().getWidth());
		// Choice 0 empties mCustomPicture, and the icon falls back to the 20 px phone photo.
		pickPicture(0, row(activity, activity.mContactsListView, 0));
		assertEquals("", contact.mCustomPicture);
		assertEquals(20, contact.getIcon().getWidth());
	}

	@Test
	public void theBookmarksTabListsAndFilesBookmarks() {
		MainTabActivity activity = start();
		activity.mTabHost.setCurrentTab(3);
		Phone.advance(100);
		View example = row(activity, activity.mBookmarksListView, 0);
		assertEquals("Example", text(example, R.id.title));
		assertEquals("Times Visited: 12", text(example, R.id.visits));
		assertTrue(text(example, R.id.lastvisit).startsWith("Last Visit: "));
		assertEquals("Times Visited: 3", text(row(activity, activity.mBookmarksListView, 1), R.id.visits));
		// Item 2 of the bookmark dialog files the bookmark into "Internet". After the clock
		// advances, the row's category text and the folder's object list both show the change.
		tap(example);
		shadowOf(dialog()).clickOnItem(2);
		assertEquals("Internet", FoldersService.mBookmarks.get(0).mFolder);
		Phone.advance(100);
		assertEquals("Internet", text(row(activity, activity.mBookmarksListView, 0), R.id.category));
		assertTrue(FoldersService.mFolders.get("Internet").mObjectsList.contains(FoldersService.mBookmarks.get(0)));
	}
}
