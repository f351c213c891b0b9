/*
 * Represents one device contact in the organizer. setContactId fills the phone numbers, the
 * birthday label and the status text from the contacts provider, and setIcon chooses the bitmap
 * that getIcon returns. Changes to the picture, folder or usage count go through FoldersService's
 * static folder map so the owning folder can rebuild its widget icons. setCustomPicture also saves
 * the whole object list in the background through SaveDataAsync. setIcon looks up the provider
 * photo by mContactId, so the id should be set first.
 */
package com.dratanex.suite.apps.organizer.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One phone contact. The same instance is held in FoldersService.mContacts, mAllObjectsList and
 * its folder's list. mAction: 0 quick action, 1 call, 2 SMS, 3 contact card.
 */
public class Contact {
	public String mName;
	public String mFolder = "";
	public int mOrder;
	public int mMostUsedOrder = 0;
	public long mContactId;
	public Uri mContactUri;
	public int mAction = 0;
	public String mCustomPicture = "";
	public String mBirthday = "";
	public String mSocialNetwork = "";
	public Bitmap mIconBirthday = null;
	public List<PhoneNumber> mPhoneNumbers = new ArrayList<PhoneNumber>();
	private Bitmap mIcon;

	public void setName(String name) {
		mName = name;
	}

	public void setAction(int action) {
		mAction = action;
	}

	public void setContactUri(Uri uri, ContentResolver mContentResolver) {
		mContactUri = uri;
	}

	/**
	 * Stores the id and reads the numbers, the birthday and the latest status from the provider.
	 */
	public void setContactId(long id, ContentResolver mContentResolver, Context mContext) {
		mContactId = id;
		String[] args = new String[] { String.valueOf(id) };

		// Starts a fresh list so a repeated call does not append the numbers twice. A contact with
		// no numbers ends with an empty list.
		mPhoneNumbers = new ArrayList<PhoneNumber>();
		Cursor phones = mContentResolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + " = ?", args, null);
		if (phones != null) {
			while (phones.moveToNext())
				mPhoneNumbers.add(new PhoneNumber(phones.getString(0)));
			phones.close();
		}

		// Both are cleared first, so a contact whose birthday row was removed loses its old label
		// and icon.
		mBirthday = "";
		mIconBirthday = null;
		Cursor events = mContentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] { Event.START_DATE },
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + Event.TYPE + " = ?",
				new String[] { String.valueOf(id), Event.CONTENT_ITEM_TYPE, String.valueOf(Event.TYPE_BIRTHDAY) }, null);
		if (events != null) {
			if (events.moveToFirst() && events.getString(0) != null) {
				String date = events.getString(0);
				mBirthday = "Birthday: " + date;
				// Dates are stored as YYYY-MM-DD or --MM-DD, so the month and day end the text.
				Calendar today = Calendar.getInstance();
				// For example, on 7 March the suffix is "-03-07". MONTH is zero-based, hence the
				// +1, and %02d pads each part to two digits.
				if (date.endsWith(String.format("-%02d-%02d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))))
					mIconBirthday = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.birthday);
			}
			events.close();
		}

		mSocialNetwork = "";
		// Reads the status column of the aggregate contact row by its id. A missing row or a null
		// status leaves mSocialNetwork empty.
		Cursor status = mContentResolver.query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
				new String[] { Contacts.CONTACT_STATUS }, null, null, null);
		if (status != null) {
			if (status.moveToFirst() && status.getString(0) != null)
				mSocialNetwork = status.getString(0);
			status.close();
		}
	}

	/**
	 * The custom picture when one is set, else the contact's photo, else the placeholder.
	 */
	public void setIcon(Context mContext, ContentResolver mContentResolver) {
		// Reset so that a failed decode never leaves the previous bitmap in place. Each later step
		// runs only while mIcon is still null.
		mIcon = null;
		if (!mCustomPicture.equals(""))
			mIcon = BitmapFactory.decodeFile(mCustomPicture);
		if (mIcon == null) {
			// decodeFile returns null for a missing or unreadable file, so a custom path whose
			// file is gone still ends on the provider photo.
			InputStream photo = Contacts.openContactPhotoInputStream(mContentResolver,
					ContentUris.withAppendedId(Contacts.CONTENT_URI, mContactId));
			if (photo != null) {
				mIcon = BitmapFactory.decodeStream(photo);
				try {
					photo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (mIcon == null)
			mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.empty_contact);
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	/**
	 * null returns to the default picture. A bitmap is kept in a file of its own, whose path is
	 * saved as Custom_Picture_Url.
	 */
	public void setCustomPicture(Bitmap picture, Context mContext) {
		// Cleared before the write, so mCustomPicture holds a path only after the PNG has been
		// fully written and closed.
		mCustomPicture = "";
		if (picture != null) {
			// There is one file per contact id, so a new picture overwrites the earlier one for
			// the same contact.
			File file = new File(mContext.getFilesDir(), "contact_" + mContactId + ".png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				mCustomPicture = file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Rebuilt here so getIcon already returns the new bitmap when the folder's widget icons
		// are redrawn.
		setIcon(mContext, mContext.getContentResolver());
		if (FoldersService.mFolders != null && FoldersService.mFolders.containsKey(mFolder))
			FoldersService.mFolders.get(mFolder).WidgetAppsIcons(mContext);
		// Saves every object, including the new or cleared picture path, also when a null picture
		// reset it.
		new SaveDataAsync(mContext).execute(FoldersService.mAllObjectsList);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// For a 1000x800 source and a 200x200 request: 2 gives 500x400 and 4 gives 250x200, but 8
		// would give 125x100, so the result is 4. A result of 1 means no downsampling. options
		// must already carry outWidth and outHeight.
		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth)
			inSampleSize *= 2;
		return inSampleSize;
	}

	public void setFolder(String folder, Context mContext) {
		// Leaves the old folder's list before switching, so the contact is not kept in two
		// folders. An empty new name leaves it in none.
		if (FoldersService.mFolders.containsKey(mFolder))
			FoldersService.mFolders.get(mFolder).removeItemList(this, mContext);
		mFolder = folder;
		if (!mFolder.equals("") && FoldersService.mFolders.containsKey(mFolder))
			FoldersService.mFolders.get(mFolder).addItemList(this, mContext);
	}

	public void setMostUsedOrder(int mostused, Context mContext, SharedPreferences settings) {
		// Adds to the count rather than replacing it, so callers pass an increment, such as 1 per
		// use.
		mMostUsedOrder = mMostUsedOrder + mostused;
		if (FoldersService.mFolders.containsKey(mFolder))
			FoldersService.mFolders.get(mFolder).WidgetAppsIcons(mContext);
	}
}
