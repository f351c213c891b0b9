/*
 * Starts the load chain. When a handler is given, it counts the items to be loaded and sends that
 * total with a "Fetching Data..." message. It then calls LoadInstalledApps.LoadInstalled, which
 * goes on to contacts and bookmarks.
 */
package com.dratanex.suite.apps.organizer.data;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.provider.ContactsContract.CommonDataKinds;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LoadSavedData implements Constants {
	public static void LoadData(Activity mActivity,Handler mHandler,List<ResolveInfo> mResolveInfo,PackageManager mPackageManager) throws XmlPullParserException, IOException	{
		int count = 0;
		// Without a handler no counting happens, and count stays 0 down the chain.
		if(mHandler!=null){
			Cursor mContactsCursor = mActivity.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,null, null, null);
    		Cursor mBookmarksCursor=null;
			String[] proj = {Browser.BookmarkColumns.TITLE,Browser.BookmarkColumns.URL};
			String sel = Browser.BookmarkColumns.BOOKMARK + " = 1";
			mBookmarksCursor = mActivity.getContentResolver().query(Browser.BOOKMARKS_URI,proj, sel, null, null);
			// When the standard bookmarks query returns no cursor, the same projection and
			// selection are tried against a second browser's bookmark provider.
			if (mBookmarksCursor == null) {
				mBookmarksCursor =
				mActivity.getContentResolver()
				.query(Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks"),
				proj, sel, null, null);
			}
			// Phone rows count once per number, not per contact. Example: 10 bookmarks, 25 phone
			// rows and 40 activities give 75.
			// A device without the provider gives no cursor, which counts 0.
			count = (mBookmarksCursor == null ? 0 : mBookmarksCursor.getCount())+(mContactsCursor == null ? 0 : mContactsCursor.getCount())+mResolveInfo.size();
			if (mBookmarksCursor != null) mBookmarksCursor.close();
			if (mContactsCursor != null) mContactsCursor.close();
			// arg1 carries the total, which the later loaders pass on unchanged in their own
			// progress messages.
			Message msg = new Message();
    		msg.arg1=count;
    		msg.obj="Fetching Data...";
    		mHandler.sendMessage(msg);
		}
		LoadInstalledApps.LoadInstalled(mActivity,mHandler,mResolveInfo,mPackageManager,count);
	}
}
