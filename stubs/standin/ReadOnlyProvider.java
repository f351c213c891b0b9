/*
 * Answers no MIME type and throws on insert, delete and update, unlike the platform's own
 * providers, which accept writes.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * The part shared by the stand-in providers: the app only reads them.
 */
public abstract class ReadOnlyProvider extends ContentProvider {

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app only reads this provider");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads this provider");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only reads this provider");
	}
}
