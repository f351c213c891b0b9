package standin;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (authority media): the gallery's images, each a file on
 * disk, whose content URI answers the DATA column with the file's path.
 */
public class MediaStoreProvider extends ReadOnlyProvider {

	private final List<String> images = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Puts an image file into the gallery and gives the URI that a picker hands back for it.
	 */
	public Uri addImage(String path) {
		images.add(path);
		return Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, String.valueOf(images.size()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection == null ? new String[] { MediaStore.Images.ImageColumns.DATA } : projection;
		MatrixCursor cursor = new MatrixCursor(columns);
		int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
		if (index >= 0 && index < images.size()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = columns[i].equals(MediaStore.Images.ImageColumns.DATA) ? images.get(index) : null;
			cursor.addRow(row);
		}
		return cursor;
	}
}
