/*
 * Serializes the shared object list in one pass. Each Application, Contact or Bookmark becomes an
 * element whose children hold its fields as text, and objects of any other type are skipped. The
 * file is rewritten whole on each run, and a class-wide lock keeps two runs from writing it at the
 * same time.
 */
package com.dratanex.suite.apps.organizer.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.contacts.Contact;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes the apps, contacts and bookmarks to <files dir>/AllApplications.xml, the file that
 * FoldersService.LoadData parses back. Within an App, Intent comes before Package and
 * AllowNotification before Notification, because LoadData reads them in that order.
 */
@SuppressWarnings("rawtypes")
public class SaveDataAsync extends AsyncTask<ArrayList, Void, Void> implements Constants {

	private Context mContext;

	public SaveDataAsync(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(ArrayList... lists) {
		// A copy, so the lists may change while the file is written.
		ArrayList<Object> mObjects = new ArrayList<Object>(lists[0]);
		// Locks on the class rather than the instance, because each save creates a new task.
		// Concurrent tasks therefore rewrite the file one after another.
		synchronized (SaveDataAsync.class) {
			try {
				// Opened without append, so the old contents are replaced. On an IOException the
				// trace is printed and the task ends without rethrowing.
				FileOutputStream out = new FileOutputStream(mContext.getFilesDir() + "/AllApplications.xml");
				XmlSerializer xml = Xml.newSerializer();
				xml.setOutput(out, "UTF-8");
				xml.startDocument("UTF-8", true);
				xml.startTag(null, "Objects");
				for (Object mObject : mObjects) {
					if (mObject instanceof Application) {
						Application app = (Application) mObject;
						xml.startTag(null, KEY_APP);
						tag(xml, KEY_NAME, app.mName);
						tag(xml, KEY_INTENT, app.mIntent);
						tag(xml, KEY_PACKAGE, app.mPackage);
						tag(xml, KEY_FOLDER, app.mFolder);
						tag(xml, KEY_LOCKED, app.mLocked);
						tag(xml, KEY_ORDER, app.mOrder);
						tag(xml, KEY_MOSTUSED_ORDER, app.mMostUsedOrder);
						tag(xml, KEY_ALLOW_NOTIFICATIONS, app.mAllowNotification);
						tag(xml, KEY_NOTIFICATION, app.mNotification);
						xml.endTag(null, KEY_APP);
					} else if (mObject instanceof Contact) {
						Contact contact = (Contact) mObject;
						xml.startTag(null, KEY_CONTACT);
						tag(xml, KEY_NAME, contact.mName);
						tag(xml, KEY_ID, contact.mContactId);
						// The Uri is written in its String.valueOf form. A null Uri becomes empty
						// text.
						tag(xml, KEY_CONTACTURI, contact.mContactUri);
						tag(xml, KEY_FOLDER, contact.mFolder);
						tag(xml, KEY_ORDER, contact.mOrder);
						tag(xml, KEY_MOSTUSED_ORDER, contact.mMostUsedOrder);
						tag(xml, KEY_ACTION, contact.mAction);
						tag(xml, KEY_CUSTOM_PICTURE_URL, contact.mCustomPicture);
						xml.endTag(null, KEY_CONTACT);
					} else if (mObject instanceof Bookmark) {
						Bookmark bookmark = (Bookmark) mObject;
						xml.startTag(null, KEY_BOOKMARK);
						tag(xml, KEY_NAME, bookmark.mName);
						tag(xml, KEY_WEBLINK, bookmark.mUrl);
						tag(xml, KEY_FOLDER, bookmark.mFolder);
						tag(xml, KEY_ORDER, bookmark.mOrder);
						tag(xml, KEY_MOSTUSED_ORDER, bookmark.mMostUsedOrder);
						xml.endTag(null, KEY_BOOKMARK);
					}
				}
				xml.endTag(null, "Objects");
				xml.endDocument();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Writes one child element. A null value becomes empty text, and numbers and booleans take
	 * their String.valueOf form, so an order of 3 is written as the text 3.
	 */
	private static void tag(XmlSerializer xml, String name, Object value) throws IOException {
		xml.startTag(null, name);
		xml.text(value == null ? "" : String.valueOf(value));
		xml.endTag(null, name);
	}
}
