/*
 * Merges the browser's saved bookmarks into FoldersService's static lists. Each row is matched to
 * a known Bookmark by exact URL. A row with no match creates a Bookmark with no folder and adds it
 * to both mAllObjectsList and mBookmarks. When a Handler is given, it receives one message per row
 * carrying the title and the caller's count. fromService marks the service load as finished at the
 * end.
 */
package com.dratanex.suite.apps.organizer.data;

import static com.dratanex.suite.apps.organizer.services.FoldersService.mAllObjectsList;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mApplications;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mBookmarks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.text.DateFormat;
import java.util.Date;

/**
 * The last step of both loads: reads the browser's bookmarks, refreshes the pictures and visits of
 * the known ones, adds the new ones, and saves when anything changed.
 */
public class UserBookmarks {

	private static final String[] BOOKMARK_PROJECTION = new String[] {
		Browser.BookmarkColumns.TITLE,
		Browser.BookmarkColumns.URL,
		Browser.BookmarkColumns.VISITS,
		Browser.BookmarkColumns.DATE,
		Browser.BookmarkColumns.FAVICON,
		Browser.BookmarkColumns.THUMBNAIL};

	public static void getBookmarks(Handler mHandler, ContentResolver mContentResolver, Context context, int count, boolean mChanges, boolean fromService) {
		// BOOKMARK = 1 keeps the real bookmarks and leaves out history-only rows of the same
		// table.
		String sel = Browser.BookmarkColumns.BOOKMARK + " = 1";
		Cursor cursor = mContentResolver.query(Browser.BOOKMARKS_URI, BOOKMARK_PROJECTION, sel, null, null);
		// The same second provider as LoadSavedData, when the stock one gives no cursor.
		if (cursor == null)
			cursor = mContentResolver.query(Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks"), BOOKMARK_PROJECTION, sel, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String title = cursor.getString(0);
				String url = cursor.getString(1);
				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = title;
					msg.arg1 = count;
					mHandler.sendMessage(msg);
				}
				Bookmark mBookmark = null;
				for (int j = 0; j < mBookmarks.size(); j++) {
					// Matching uses the URL only, so two rows with the same URL both update one
					// Bookmark.
					if (mBookmarks.get(j).mUrl.equals(url)) {
						mBookmark = mBookmarks.get(j);
						break;
					}
				}
				if (mBookmark == null) {
					mBookmark = new Bookmark();
					mBookmark.setName(title);
					mBookmark.setUrl(url);
					mBookmark.mFolder = "";
					// Every new bookmark gets one more than the applications count, so with 12
					// applications each new one gets order 13.
					mBookmark.mOrder = mApplications.size() + 1;
					mAllObjectsList.add(mBookmark);
					mBookmarks.add(mBookmark);
					mChanges = true;
				}
				// The saved file holds no pictures or visits, so these come from the browser each time.
				mBookmark.setTimesVisited(cursor.getInt(2));
				// A DATE of 0 means no recorded visit and gives an empty label. Any other value is
				// epoch milliseconds, formatted in the device locale.
				mBookmark.setLastVisited(cursor.getLong(3) == 0 ? "" : "Last Visit: " + DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(3))));
				mBookmark.setFavIcon(picture(cursor.getBlob(4), context));
				mBookmark.setIcon(picture(cursor.getBlob(5), context));
			}
			cursor.close();
		}
		// mChanges starts with the caller's flag, so changes found earlier in the load are saved
		// here even when no new bookmark appeared.
		if (mChanges)
			new SaveDataAsync(context).execute(mAllObjectsList);
		if (fromService)
			FoldersService.mLoadFinished = true;
	}

	/**
	 * Decodes a blob into a bitmap. It falls back to the placeholder when the blob is null or
	 * cannot be decoded as an image.
	 */
	private static Bitmap picture(byte[] data, Context context) {
		Bitmap mBitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		return mBitmap != null ? mBitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_bookmark);
	}
}
