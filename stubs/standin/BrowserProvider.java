package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the browser's bookmarks provider (Browser.BOOKMARKS_URI, authority browser): the
 * bookmark and history rows, with visits, last visit, favicon and thumbnail, in an in-memory SQLite
 * database, queried with the caller's projection, selection and arguments.
 */
public class BrowserProvider extends ReadOnlyProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, visits INTEGER, date INTEGER, created INTEGER, bookmark INTEGER, favicon BLOB, thumbnail BLOB)");
		return true;
	}

	public void addBookmark(String title, String url, int visits, long lastVisit, byte[] favicon, byte[] thumbnail, boolean bookmark) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("visits", visits);
		values.put("date", lastVisit);
		values.put("bookmark", bookmark ? 1 : 0);
		values.put("favicon", favicon);
		values.put("thumbnail", thumbnail);
		db.insert("bookmarks", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return ContactsProvider.select(db, "bookmarks", projection, null, new String[0], selection, selectionArgs, sortOrder);
	}
}
