/*
 * Keeps contacts in two tables, contacts and data, linked by contact_id. Each URI path becomes a
 * condition on one table, which select joins with the caller's selection, with the URI's arguments
 * placed first.
 */
package standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority com.android.contacts): contacts with their
 * phone, email, birthday and photo rows and a status, kept in an in-memory SQLite database. It
 * answers the URIs the app reads (contacts, contacts/#, contacts/#/photo, data, data/phones,
 * data/emails) with the caller's projection, selection and arguments.
 */
public class ContactsProvider extends ReadOnlyProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_uri TEXT, has_phone_number INTEGER DEFAULT 0, contact_status TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)");
		return true;
	}

	public long addContact(String name, String status) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("contact_status", status);
		return db.insert("contacts", null, values);
	}

	public void addPhone(long contactId, String number) {
		addData(contactId, Phone.CONTENT_ITEM_TYPE, number, 0, null);
		// The real provider derives has_phone_number from the contact's phone rows; in this stub
		// only addPhone sets it, and nothing here clears it.
		db.execSQL("UPDATE contacts SET has_phone_number = 1 WHERE _id = ?", new Object[] { contactId });
	}

	public void addEmail(long contactId, String address) {
		addData(contactId, Email.CONTENT_ITEM_TYPE, address, 0, null);
	}

	public void addBirthday(long contactId, String date) {
		addData(contactId, Event.CONTENT_ITEM_TYPE, date, Event.TYPE_BIRTHDAY, null);
	}

	public void addPhoto(long contactId, byte[] photo) {
		addData(contactId, Photo.CONTENT_ITEM_TYPE, null, 0, photo);
	}

	public void removeContact(long contactId) {
		db.delete("contacts", "_id = ?", new String[] { String.valueOf(contactId) });
		db.delete("data", "contact_id = ?", new String[] { String.valueOf(contactId) });
	}

	private void addData(long contactId, String mimetype, String data1, int data2, byte[] data15) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		values.put("mimetype", mimetype);
		values.put("data1", data1);
		values.put("data2", data2);
		values.put("data15", data15);
		db.insert("data", null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0).equals("contacts") ? "contacts" : "data";
		String where = null;
		String[] whereArgs = {};
		if (path.size() == 3 && path.get(2).equals(ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
			table = "data";
			where = "contact_id = ? AND mimetype = ?";
			whereArgs = new String[] { path.get(1), Photo.CONTENT_ITEM_TYPE };
		} else if (path.size() == 2 && table.equals("contacts")) {
			where = "_id = ?";
			whereArgs = new String[] { path.get(1) };
		} else if (path.size() == 2) {
			where = "mimetype = ?";
			whereArgs = new String[] { path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE };
		}
		return select(db, table, projection, where, whereArgs, selection, selectionArgs, sortOrder);
	}

	/**
	 * The rows of a table that meet the URI's own condition and the caller's selection; the sort
	 * order's Android-only LOCALIZED collation becomes NOCASE.
	 */
	static Cursor select(SQLiteDatabase db, String table, String[] projection, String where, String[] whereArgs, String selection, String[] selectionArgs, String sortOrder) {
		String[] args = new String[whereArgs.length + (selectionArgs == null ? 0 : selectionArgs.length)];
		System.arraycopy(whereArgs, 0, args, 0, whereArgs.length);
		if (selectionArgs != null)
			System.arraycopy(selectionArgs, 0, args, whereArgs.length, selectionArgs.length);
		String condition = where == null ? selection : selection == null ? where : where + " AND (" + selection + ")";
		return db.query(table, projection, condition, args, null, null, sortOrder == null ? null : sortOrder.replace("LOCALIZED", "NOCASE"));
	}
}
