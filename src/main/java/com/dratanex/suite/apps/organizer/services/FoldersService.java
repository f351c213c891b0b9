/*
 * A long-running started service that loads the organizer's data into static, process-wide
 * collections that other components read directly. On creation it loads the available icon packs.
 * LoadData then rebuilds the folder map from preferences through LoadFolderList and parses
 * AllApplications.xml in the files directory into Application, Bookmark and Contact objects. Each
 * object is filed into mAllObjectsList, its per-type list and, when its folder name matches a
 * category, that Folder. onStartCommand records the instance and, depending on the Force_Service
 * preference, puts it in the foreground. Because the collections are static and shared, LoadData
 * clears or replaces them before refilling.
 */
package com.dratanex.suite.apps.organizer.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.data.Constants;
import com.dratanex.suite.apps.organizer.data.UserBookmarks;
import com.dratanex.suite.apps.organizer.folders.Folder;
import com.dratanex.suite.apps.organizer.gridview.GridViewDragNDrop;
import com.dratanex.suite.apps.organizer.utils.IconPackManager;
import com.dratanex.suite.apps.organizer.utils.IconsCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("NewApi")
public class FoldersService extends Service implements Constants{

	/**
	 * Set by onStartCommand; attachNotification works through this reference, so it must be set
	 * before that call.
	 */
	public static FoldersService mFoldersService;	
	public static HashMap<String, IconPackManager.IconPack> mIconPackManager;
	public static String [] mKeys;
	
	/**
	 * Context last passed to LoadData, kept for static use.
	 */
	public static Context Context;
	public static String PREFS_FILE = "com.dratanex.suite.apps.organizer_preferences";
	/**
	 * Folder per category name; null until the first LoadData, which must create it before
	 * LoadFolderList puts into it.
	 */
	public static Map<String, Folder> mFolders = null;
	public static ArrayList<Application> mApplications = new ArrayList<Application>();
	public static ArrayList<Contact> mContacts = new ArrayList<Contact>();
	public static ArrayList<Bookmark> mBookmarks = new ArrayList<Bookmark>();
	/**
	 * Every loaded item of all three kinds, in file order; the per-type lists hold the same object
	 * references.
	 */
	public static ArrayList<Object> mAllObjectsList = new ArrayList<Object>();

	/**
	 *  mLoadfinished : will be true when the data are loaded till the end.
	 */
	public static volatile boolean mLoadFinished = false;
	public static IconsCache mIconsCache = null;

	public FoldersService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; callers start the service instead.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Recorded before attachNotification, which reads this static reference.
		mFoldersService = this;
		attachNotification();
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	/*
	 * Keep the service in the foreground with a notification, or stop it, depending on the Force_Service preference
	 */
	@SuppressWarnings("deprecation")
	public void attachNotification(){
		
		// Force_Service defaults to true, so with no stored value the service goes to the
		// foreground; when it is false, stopForeground(true) also removes any earlier
		// notification.
		if(mFoldersService.getSharedPreferences(PREFS_FILE, MODE_PRIVATE).getBoolean("Force_Service", true)){
			
			// Set up the app icon
			RemoteViews contentView = new RemoteViews(mFoldersService.getPackageName(), R.layout.service_notification);
		
			contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
			contentView.setTextViewText(R.id.title, "Suite Folders");
			contentView.setTextViewText(R.id.text, "Service Holder");
			
			// Issue the notification
			Notification noti = new Notification.Builder(mFoldersService.getApplicationContext())
				.setContentTitle("Suite Folders")
				.setContentText("Service Holder")
				.setContent(contentView)
				.setSmallIcon(R.drawable.ic_launcher).build();
			
			// A foreground service must show an ongoing notification; a later call with the same
			// id replaces it.
			mFoldersService.startForeground(1234, noti);
		}else{
			mFoldersService.stopForeground(true);
		}
	}

	/**
	 * onCreate runs once per instance before the first onStartCommand, so data loading happens
	 * once per service creation rather than once per start.
	 */
	@Override
	public void onCreate(){
		
		/*
		 * Load the available Icon Packs - this is important for loading app icons from Icon Packs (next time)
		 */
		mIconPackManager = new IconPackManager(getBaseContext()).getAvailableIconPacks(true);
		
		// Parse and I/O failures are only printed; the service keeps running with whatever was
		// loaded before the failure.
		try {
			mLoadFinished = false;
			FoldersService.LoadData(getBaseContext(), true);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 *  Load Folder and URI Data.
	 */
	public static void LoadData(Context mContext, boolean startService) throws XmlPullParserException, IOException {
		mLoadFinished = false;
		// Each load starts with a new, empty IconsCache.
		if(mIconsCache!= null){
			mIconsCache = null;
			mIconsCache = new IconsCache();
		}else{
			mIconsCache = new IconsCache();
		}

		FoldersService.Context = mContext;

		// mAllObjectsList is replaced with a new list rather than cleared, so a caller holding the
		// old list keeps its old contents; the other lists are cleared in place.
		if(mAllObjectsList != null){
			mAllObjectsList = null;
			mAllObjectsList = new ArrayList<Object>();
			if(!mAllObjectsList.isEmpty())
				mAllObjectsList.clear();
		}else{
			mAllObjectsList = new ArrayList<Object>();
		}

		if(mApplications != null){
			if(!mApplications.isEmpty())
				mApplications.clear();
		}else{
			mApplications = new ArrayList<Application>();
		}

		if(mContacts != null){
			if(!mContacts.isEmpty())
				mContacts.clear();	
		}else{
			mContacts = new ArrayList<Contact>();
		}
			
		if(mBookmarks != null){
			if(!mBookmarks.isEmpty())
				mBookmarks.clear();	
		}else{
			mBookmarks = new ArrayList<Bookmark>();
		}

		// A TreeMap keeps folder names in sorted, case-sensitive key order.
		if(mFolders != null){
			if(!mFolders.isEmpty()){
				mFolders.clear();
			}
		}else{
			mFolders = new TreeMap<String,Folder>();
		}

		// Folders are created first so that items parsed below can be filed into them by name.
		LoadFolderList(mContext);

		// The item whose child tags are being read; after its end tag it stays set until the next
		// app, bookmark or contact start tag replaces it.
		Object mCurrentObject = null;
		
		File mFile = new File(mContext.getFilesDir() +"/AllApplications.xml");
		// With no saved file nothing is parsed, and the load is marked finished at once.
		if(mFile.exists()){
			
			XmlPullParser parser = readXML(mContext);
			int eventType = parser.getEventType();

			// Pull loop: an app, bookmark or contact start tag creates the current object, each
			// child tag fills one of its fields, and the item's end tag files it. nextText reads
			// the element's text and leaves the parser on that child's end tag, which next() then
			// steps past.
			while (eventType != XmlPullParser.END_DOCUMENT){
				
				String name = null;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();

					// Tag names are compared ignoring case.
					if (name.equalsIgnoreCase(KEY_APP)){
						mCurrentObject = new Application();
					} else if(name.equalsIgnoreCase(KEY_BOOKMARK)){
						mCurrentObject = new Bookmark();
					} else if(name.equalsIgnoreCase(KEY_CONTACT)){
						mCurrentObject = new Contact();
					}else if (name.equalsIgnoreCase(KEY_NAME)){

						// Tags shared by all three kinds, such as name, order and folder, are
						// dispatched on the current object's runtime type.
						if(mCurrentObject instanceof Application){
							((Application) mCurrentObject).setName(parser.nextText());
						}else if(mCurrentObject instanceof Bookmark){
							((Bookmark) mCurrentObject).setName(parser.nextText());
						}else if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).setName(parser.nextText());
						}
					}else if (name.equalsIgnoreCase(KEY_INTENT)){
						((Application) mCurrentObject).setIntent(parser.nextText());
					}else if (name.equalsIgnoreCase(KEY_MOSTUSED_ORDER)){

						// Non-numeric text makes parseInt throw NumberFormatException, which
						// neither LoadData nor onCreate catches.
						if(mCurrentObject instanceof Application){
							((Application) mCurrentObject).mMostUsedOrder = Integer.parseInt(parser.nextText());
						}else if(mCurrentObject instanceof Bookmark){
							((Bookmark) mCurrentObject).mMostUsedOrder = Integer.parseInt(parser.nextText());
						}else if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).mMostUsedOrder = Integer.parseInt(parser.nextText());
						}
					}else if (name.equalsIgnoreCase(KEY_PACKAGE)){
						((Application) mCurrentObject).setPackage(parser.nextText());
					}else if (name.equalsIgnoreCase(KEY_ALLOW_NOTIFICATIONS)){
						((Application) mCurrentObject).mAllowNotification = Boolean.parseBoolean(parser.nextText());
					}else if (name.equalsIgnoreCase(KEY_FOLDER)){
						if(mCurrentObject instanceof Application){
							((Application) mCurrentObject).mFolder = parser.nextText();
						}else if(mCurrentObject instanceof Bookmark){
							((Bookmark) mCurrentObject).mFolder = parser.nextText();
						}else if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).mFolder = parser.nextText();
						}

					}else if (name.equalsIgnoreCase(KEY_LOCKED)){
						((Application) mCurrentObject).setLocked(Boolean.parseBoolean(parser.nextText()));
					}else if (name.equalsIgnoreCase(KEY_ORDER)){
						if(mCurrentObject instanceof Application){
							((Application) mCurrentObject).mOrder = Integer.valueOf(parser.nextText());
						}else if(mCurrentObject instanceof Bookmark){
							((Bookmark) mCurrentObject).mOrder = Integer.valueOf(parser.nextText());
						}else if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).mOrder = Integer.valueOf(parser.nextText());
						}
					}else if (name.equalsIgnoreCase(KEY_NOTIFICATION)){
						((Application) mCurrentObject).setNotification(Boolean.parseBoolean(parser.nextText()),mContext);
					}else if (name.equalsIgnoreCase(KEY_CONTACTURI)){
						// Contact-only tags are ignored when the current object is of another
						// kind.
						if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).setContactUri(Uri.parse(parser.nextText()),mContext.getContentResolver());
						}
					}else if (name.equalsIgnoreCase(KEY_ACTION)){
						if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).setAction(Integer.valueOf(parser.nextText()));
						}
					}else if (name.equalsIgnoreCase(KEY_ID)){
						if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).setContactId(Long.parseLong(parser.nextText()),mContext.getContentResolver(),mContext);
						}
					}else if (name.equalsIgnoreCase(KEY_CUSTOM_PICTURE_URL)){
						if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).mCustomPicture = parser.nextText();
						}
					}else if (name.equalsIgnoreCase(KEY_WEBLINK)){
						if(mCurrentObject instanceof Bookmark){
							((Bookmark) mCurrentObject).setUrl(parser.nextText());
						}
					}

					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					
					// Only an item's own closing tag files it; the end tags of its child fields
					// fall through.
					if ((name.equalsIgnoreCase(KEY_APP) || name.equalsIgnoreCase(KEY_CONTACT) || name.equalsIgnoreCase(KEY_BOOKMARK)) && mCurrentObject!=null){

						// An application that fails the install check is added to no list or
						// folder, and its icon and cache size are never read.
						if(mCurrentObject instanceof Application){

							/*
							 *  Only keep applications that are still installed and enabled
							 */

							if(isPackageInstalled(((Application) mCurrentObject).mPackage, mContext)){
								((Application) mCurrentObject).setIcon(mContext,mContext.getPackageManager());
								((Application) mCurrentObject).setCacheSize(mContext.getPackageManager());
								// get(size-1) is the object just added, so the per-type list and
								// the folder receive the same reference as mAllObjectsList.
								mAllObjectsList.add(mCurrentObject);
								mApplications.add((Application) mAllObjectsList.get(mAllObjectsList.size()-1));

								// An item whose folder name is not a known category stays unfiled
								// but remains in the lists.
								if(mFolders.containsKey(((Application) mCurrentObject).mFolder)){
									mFolders.get(((Application) mCurrentObject).mFolder).addItemList(mAllObjectsList.get(mAllObjectsList.size()-1), mContext);	
								}
							}

						}else if(mCurrentObject instanceof Bookmark){

							// Duplicates are found by exact, case-sensitive url equality against
							// the bookmarks already kept, so the first in the file wins. For
							// example, with two entries sharing one url, only the first is listed
							// and filed.
							if(mBookmarks.size()>0){
								// Skip bookmarks whose url is already loaded
								boolean mExists = false;
								for (int i = 0;  i<mBookmarks.size(); i++){
									if(mBookmarks.get(i).mUrl.equals(((Bookmark) mCurrentObject).mUrl)){
										mExists = true;
										break;
									}
								}
								if(!mExists){
									mAllObjectsList.add(mCurrentObject);
									mBookmarks.add((Bookmark) mAllObjectsList.get(mAllObjectsList.size()-1));
								}
							}else{
								mAllObjectsList.add(mCurrentObject);
								mBookmarks.add((Bookmark) mAllObjectsList.get(mAllObjectsList.size()-1));
							}
							// The contains test, which relies on Bookmark's equals, lets only a
							// bookmark kept above be filed into its folder.
							if(mBookmarks.contains(mCurrentObject) && mFolders.containsKey(((Bookmark) mCurrentObject).mFolder)){
								mFolders.get(((Bookmark) mCurrentObject).mFolder).addItemList(mCurrentObject, mContext);
							}

						}else if(mCurrentObject instanceof Contact){
							((Contact) mCurrentObject).setIcon(mContext,mContext.getContentResolver());
							// Contacts are kept without any install or duplicate check.
							mAllObjectsList.add(mCurrentObject);
							mContacts.add((Contact) mAllObjectsList.get(mAllObjectsList.size()-1));

							if(mFolders.containsKey(((Contact) mCurrentObject).mFolder)){
								mFolders.get(((Contact) mCurrentObject).mFolder).addItemList(mAllObjectsList.get(mAllObjectsList.size()-1), mContext);	
							}
						}
					}
					break;
				}
				eventType = parser.next();
			}
			
			// Unlike the missing-file branch, this branch does not set mLoadFinished itself.
			UserBookmarks.getBookmarks(null, mContext.getContentResolver(), mContext, 0, false,true);
		}else{
			mLoadFinished = true;
		}
	}

	/*
	 *  Parsing the xml file and returns an XMLPullParser
	 */
	public static XmlPullParser readXML(Context mContext){
		try {

			// Creates a new namespace-aware parser that reads AllApplications.xml through a
			// buffered stream; the null encoding leaves detection to the parser.
			XmlPullParserFactory pullParser = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParser.newPullParser();
			FileInputStream mFileInputStream = new FileInputStream(mContext.getFilesDir() + "/AllApplications.xml");
			BufferedInputStream mBufferedInputStream = new BufferedInputStream(mFileInputStream);

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(mBufferedInputStream, null);
			return parser;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the parser cannot be created or the file cannot be opened; on success
		// the stream stays open for the parser to consume.
		return null;
	}

	/***************************************************
	 *  Method to check if an application is installed on the device
	 ****************************************************/

	private static boolean isPackageInstalled(String packagename, Context context) {

		// getPackageInfo throws NameNotFoundException for a package that is not on the device,
		// which skips the enabled test and gives false; an installed package counts only when its
		// ApplicationInfo reports it as enabled.
		boolean result = false;
		PackageManager pm = context.getPackageManager();

		try {
			// check if the package exists
			 pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

			 // check if the package is enabled in Settings
			 ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					 packagename, 0);
			 if (ai.enabled) {
				 result = true;
			 }

		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}

	/*
	 * Load the folder categories, creating the default ones when none are stored
	 */
	public static void LoadFolderList(Context mContext) {
		
		// Categories are stored as Categories_size plus one Categories_<i> string per index.
		ArrayList<String> mFoldersList = new ArrayList<String>();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();
		int size = settings.getInt("Categories_size", 0);
		
		if(!mFoldersList.isEmpty())
			mFoldersList.clear();
		
		for(int i=0;i<size;i++)
			mFoldersList.add(settings.getString("Categories_" + i,null));

		// Defaults are seeded only when no categories are stored. The list is empty here, so every
		// contains test passes and eight names are added, stored in this insertion order and
		// committed synchronously.
		if(mFoldersList.isEmpty()){
			if(!mFoldersList.contains("Games"))
				mFoldersList.add("Games");
			if(!mFoldersList.contains("Multimedia"))
				mFoldersList.add("Multimedia");
			if(!mFoldersList.contains("Internet"))
				mFoldersList.add("Internet");
			if(!mFoldersList.contains("Tools"))
				mFoldersList.add("Tools");
			if(!mFoldersList.contains("Social Networks"))
				mFoldersList.add("Social Networks");
			if(!mFoldersList.contains("Navigation"))
				mFoldersList.add("Travel");
			if(!mFoldersList.contains("Applications"))
				mFoldersList.add("Applications");
			if(!mFoldersList.contains("Phone"))
				mFoldersList.add("Phone");
			
			editor.putInt("Categories_size", mFoldersList.size());
			
			for(int i= 0; i < mFoldersList.size(); i++){
				editor.putString("Categories_" + i, mFoldersList.get(i));
			}
			
			editor.commit();
		}

		// Sort the folders and create them
		Collections.sort(mFoldersList, String.CASE_INSENSITIVE_ORDER);
		
		// Sorting is case-insensitive and only in memory, so the stored order is unchanged. The
		// eight defaults come out as Applications, Games, Internet, Multimedia, Phone, Social
		// Networks, Tools, Travel. Each put replaces any Folder already stored under the same
		// name.
		for(int i = 0; i < mFoldersList.size(); i++){
			mFolders.put(mFoldersList.get(i), new Folder(settings,mContext,mFoldersList.get(i)));
		}
		
	}

	/* Return the Cache size of the installed applications */
	public static int getTotalCache() {
		
		// Sums mCache over every loaded application into an int; for example, caches of 100 and
		// 250 give 350. A null list gives 0.
		int mCache_Size = 0;
		
		if(mApplications==null)
			return 0;
		else{
			for(int i = 0; i<mApplications.size(); i++){
				mCache_Size += mApplications.get(i).mCache;
			}
		}
		
		return mCache_Size;
	}

	@Override
	public void onDestroy(){
		// Each destruction immediately requests a new start, so a stopService call is followed by
		// a fresh instance.
		super.onDestroy();
        Intent restartService = new Intent(this, FoldersService.class);
        startService(restartService);
	}

	/**
	 * Builds an intent that opens GridViewDragNDrop as a new, cleared task kept out of recents,
	 * carrying the given widget id as EXTRA_APPWIDGET_ID.
	 */
	public Intent createOpenLabelIntent(Context context, int currWidgetId) {
        Intent pollIntent = new Intent(Intent.ACTION_MAIN);
        pollIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pollIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        pollIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pollIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pollIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pollIntent.setClassName(context, GridViewDragNDrop.class.getName());

        pollIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, currWidgetId);

        return pollIntent;
    }
}
