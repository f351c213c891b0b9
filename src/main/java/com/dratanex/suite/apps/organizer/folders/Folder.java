/*
 * Models one named folder of applications, bookmarks and contacts, and keeps the home-screen
 * widget that shows it up to date. Its icon, sort order, layout and lock state are read from
 * SharedPreferences under keys prefixed with the folder name. Each mutator first writes the
 * preference and reads it back, then calls WidgetAppsIcons. WidgetAppsIcons sorts mObjectsList in
 * place through getObjectList, rebuilds nine scaled bitmaps into mAppsIcons and ends in
 * RefreshWidget. RefreshWidget stores a notification flag and broadcasts an update to the widget
 * whose stored folder ID matches mName.
 */
package com.dratanex.suite.apps.organizer.folders;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.widget.FolderWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * All fields are public and other code may change them directly, so the lists here are live state
 * shared with callers rather than copies.
 */
public class Folder {
	public String mName, mTotalItems;
    public Drawable mFolderLayoutIcon;
    /**
     * A one-element array so it can be passed as-is as EXTRA_APPWIDGET_IDS; the value -1 means no
     * widget is bound to this folder yet.
     */
    public int[] mWidgetCode = new int[1];
    public boolean mLocked;
    public ArrayList<Object> mObjectsList = new ArrayList<Object>(); //define the Objects array
    public ArrayList<String> mNotificationApp = new ArrayList<String>(); //define the Notification array
    /**
     * Refilled by WidgetAppsIcons with exactly nine entries per rebuild, in the order that
     * getObjectList produced.
     */
    public ArrayList<Bitmap> mAppsIcons = new ArrayList<Bitmap>(); //define the widget icons array
    /**
     * mOrder selects the sort in getObjectList: 0 by name, 1 by each item's own mOrder, 2 by
     * most-used descending. mFolderLayout 0, 1 and 2 pick the 4-, 9- and 1-icon layouts, and any
     * other value means no icons.
     */
    public int mIcon, mOrder, mFolderLayout;
    
    //Folder Constructor. Re-init all the arrays (if already init) and get the folder informations
    public Folder(SharedPreferences settings, Context mContext, String mFolderName) {
    	if(mObjectsList == null)
			mObjectsList = new ArrayList<Object>();
		else
			if(!mObjectsList.isEmpty())
				mObjectsList.clear();
    	
    	if(mNotificationApp == null)
			mNotificationApp = new ArrayList<String>();
		else
			if(!mNotificationApp.isEmpty())
				mNotificationApp.clear();
    	
    	if(mAppsIcons == null)
			mAppsIcons = new ArrayList<Bitmap>();
		else
			if(!mAppsIcons.isEmpty())
				mAppsIcons.clear();
		
        mName = mFolderName;
        // Keys follow the pattern "<folder name>_<setting>", so the same name always maps to the
        // same stored settings.
        mIcon = settings.getInt(mName + "_icon", R.drawable.folder_base);
        mOrder = settings.getInt(mName + "_SortOrder", 0);
        mFolderLayout = settings.getInt(mName + "_FolderLayout", 0);
        // Layout 0 maps to the 4-icon drawable, 1 to the 9-icon one and 2 to the 1-icon one; any
        // other stored value falls through to the no-icons drawable.
        mFolderLayoutIcon = (mFolderLayout == 0? mContext.getResources().getDrawable(R.drawable.widget_4_icons):
        	(mFolderLayout == 1? mContext.getResources().getDrawable(R.drawable.widget_9_icons):
        		(mFolderLayout == 2? mContext.getResources().getDrawable(R.drawable.widget_1_icons):
        			mContext.getResources().getDrawable(R.drawable.widget_no_icons))));
        mLocked = settings.getBoolean(mName + "_FolderLock", false);
        
        // Has to run before WidgetAppsIcons, because that method ends in RefreshWidget, which
        // broadcasts to mWidgetCode[0]; without this line it would still hold the default 0.
        mWidgetCode[0] = getWidgetCode(mContext, settings);
        
        // The list is still empty here, so all nine slots get the empty-slot image and the widget
        // is refreshed once.
        WidgetAppsIcons(mContext);
					
    }
    
    //Set the icon to a specific folder
    public void setIcon(Context mContext, SharedPreferences settings, int mIconRes) {
        // commit() writes synchronously, so reading the key back on the next line returns the
        // value just stored.
        settings.edit().putInt(mName + "_icon", mIconRes).commit();
        mIcon = settings.getInt(mName + "_icon", R.drawable.folder_base);
        
        //Refresh the folder widget
        RefreshWidget(mContext);
    }
    
    //Toggle the lock state of a specific folder
    public void setLocked(SharedPreferences settings) {
        // The toggle flips the stored value, not mLocked, so the preference stays the authority
        // even if mLocked was changed directly.
        settings.edit().putBoolean(mName + "_FolderLock", !settings.getBoolean(mName + "_FolderLock", false)).commit();
        mLocked = settings.getBoolean(mName + "_FolderLock", false);
    }
    
    //Set the sort order of a specific folder
    public void setOrder(Context mContext, SharedPreferences settings, int order) {
        settings.edit().putInt(mName + "_SortOrder", order).commit();
        // The default only matters if the commit above failed; otherwise this returns the order
        // just written.
        mOrder = settings.getInt(mName + "_SortOrder", order);
        
        WidgetAppsIcons(mContext);
    }
    
    //Add an object to a specific folder
    public void addItemList(Object mObject, Context mContext) {
    	// Duplicates are not checked, so the same object can be added twice and would take two
    	// widget slots.
    	mObjectsList.add(mObject);
    	
    	//Check if the application has a notification to update
    	setNotification(mObject, mContext);
    	
        WidgetAppsIcons(mContext);
    }
    
    //Remove an object from a specific folder
    public void removeItemList(Object mObject, Context mContext) {
    	// remove(Object) matches by equals and drops only the first matching entry.
    	mObjectsList.remove(mObject);
    	
    	// Only the package entry for this object's notification is cleared, even if another object
    	// in the list shares the package.
    	removeNotification(mObject, mContext);
    	
        WidgetAppsIcons(mContext);
    }
    
    //Add an application to the notification list
    public void setNotification(Object mObject, Context mContext) {
    	// Only Application objects affect notifications. An application whose flag is now false is
    	// removed, which clears a stale entry when an updated object is added again.
    	if(mObject instanceof Application) {
    		if(((Application) mObject).mNotification) {
    			// The contains check keeps each package listed once, and the widget is refreshed
    			// only when the list actually changes.
    			if(!mNotificationApp.contains(((Application) mObject).mPackage)) {
    				mNotificationApp.add(((Application) mObject).mPackage);
    				
    				//Refresh the folder widget
    		        RefreshWidget(mContext);
    			}
    		}
    		else
    			removeNotification(mObject, mContext);
    	}
    }
    
    //Remove an application from the notification list
    public void removeNotification(Object mObject, Context mContext) {
    	if(mObject instanceof Application) {
    		// Removes one entry by package-name equality and refreshes only when something was
    		// removed.
    		if(mNotificationApp.contains(((Application) mObject).mPackage)) {
    			mNotificationApp.remove(((Application) mObject).mPackage);
    			
    			//Refresh the folder widget
		        RefreshWidget(mContext);
    		}
    	}
    }
    
    //Set the icon layout to a specific folder
    public void setFolderLayout(Context mContext, SharedPreferences settings) {

    	//Retrieve the new folder layout
    	mFolderLayout = settings.getInt(mName + "_FolderLayout", 0);
    	
    	//Change the layout icon
        mFolderLayoutIcon = (mFolderLayout == 0? mContext.getResources().getDrawable(R.drawable.widget_4_icons):
        	(mFolderLayout == 1? mContext.getResources().getDrawable(R.drawable.widget_9_icons):
        		(mFolderLayout == 2? mContext.getResources().getDrawable(R.drawable.widget_1_icons):
        				mContext.getResources().getDrawable(R.drawable.widget_no_icons))));
        
        //Update the widget icons
        WidgetAppsIcons(mContext);
    }
    
    //Widget Code to a folder
    public int getWidgetCode(Context mActivity, SharedPreferences settings) {
        // Scans every FolderWidget instance on the home screen for the one bound to this folder
        // name.
        AppWidgetManager mgr = AppWidgetManager.getInstance(mActivity.getApplicationContext());
        ComponentName cn = new ComponentName(mActivity, FolderWidget.class);

        int[] ids = mgr.getAppWidgetIds(cn);

        if (ids != null && ids.length > 0) {
        	int iSize = ids.length;
            int iCount=0;
            while(iCount < iSize) {
            	
            	// Each widget stores its folder under "<widgetId>_FolderID"; the first match wins.
            	// For example, with ids {12, 17} and "17_FolderID" set to "Games", a folder named
            	// Games gets 17.
            	if (settings.getString(ids[iCount] + "_FolderID", "").equals(mName))
            		return ids[iCount];
            	
    			iCount++;
            }
        }
    	
    	// Returned when no widget, or no widget bound to this name, exists.
    	return -1;
    }
    
    //Rename the folder
    public void RenameFolderName(String mNewFolderName, Context mContext) {
        // Only the in-memory name changes; later reads and writes of settings use the new prefix,
        // and values saved under the old prefix stay where they are.
        mName = mNewFolderName;
        
        //Apply the new folder name to all the objects that were belonging to the previous folder
        for(int i=0; i<mObjectsList.size(); i++) {
        	if(mObjectsList.get(i) instanceof Application)
        		((Application) mObjectsList.get(i)).mFolder = mNewFolderName;
        	else if(mObjectsList.get(i) instanceof Bookmark)
        		((Bookmark) mObjectsList.get(i)).mFolder = mNewFolderName;
        	else if(mObjectsList.get(i) instanceof Contact)
        		((Contact) mObjectsList.get(i)).mFolder = mNewFolderName;
        }
        
        //Refresh the folder widget
        RefreshWidget(mContext);
    }
    
    //Get the Total Items of a folder in a String format
    public String getTotalItems() {
        // Pads to two digits for counts up to nine: 5 items gives "05", 12 gives "12".
        if (mObjectsList.size()<=9)
        	mTotalItems = "0" + String.valueOf(mObjectsList.size());
        else
        	mTotalItems = String.valueOf(mObjectsList.size());
        
        return mTotalItems;
    }
    
    //Get the objects of a folder sorted by the folder order
    public ArrayList<Object> getObjectList() {
    	//If there is no items in the list, just return it
    	if(mObjectsList.isEmpty())
    		return mObjectsList;
    	else
    		//Organize the list based on the preferences
    		if(mOrder == 1) {
    			// Ascending by each item's own mOrder value; any other object type counts as 0.
    			Collections.sort(mObjectsList, new Comparator<Object>() {
		    		@Override
		    		public int compare(Object o1, Object o2) {
		    			int Item1 = 0;
		    			int Item2 = 0;
		            	
		            	if(o1 instanceof Application)
		            		Item1 = ((Application) o1).mOrder;
		            	else if(o1 instanceof Bookmark)
		            		Item1 = ((Bookmark) o1).mOrder;
		            	else if(o1 instanceof Contact)
		            		Item1 = ((Contact) o1).mOrder;
		            	
		            	if(o2 instanceof Application)
		            		Item2 = ((Application) o2).mOrder;
		            	else if(o2 instanceof Bookmark)
		            		Item2 = ((Bookmark) o2).mOrder;
		            	else if(o2 instanceof Contact)
		            		Item2 = ((Contact) o2).mOrder;
		            	
		        		//Return the result
		        		return Item1 - Item2;
		            }
		        });
    		}
    		else
    			if(mOrder == 0) {
    				// Case-insensitive by display name; objects of any other type compare as an
    				// empty name and sort first.
    				Collections.sort(mObjectsList, new Comparator<Object>() {
	    	    		@Override
	    	    		public int compare(Object o1, Object o2) {
	    	    			String str1 = "", str2 = ""; 
	    		        	
	    		        	if(o1 instanceof Application)
	    		        		str1 = ((Application) o1).mName;
	    		        	else if(o1 instanceof Bookmark)
	    		        		str1 = ((Bookmark) o1).mName;
	    		        	else if(o1 instanceof Contact)
	    		        		str1 = ((Contact) o1).mName;
	    		        	
	    		        	if(o2 instanceof Application)
	    		        		str2 = ((Application) o2).mName;
	    		        	else if(o2 instanceof Bookmark)
	    		        		str2 = ((Bookmark) o2).mName;
	    		        	else if(o2 instanceof Contact)
	    		        		str2 = ((Contact) o2).mName;
	    		        	
	    					return str1.compareToIgnoreCase(str2);
	    	    		}
    	            });
    			}
    			else
    				if(mOrder == 2) {
    					// Descending by mMostUsedOrder: compare(5, 30) returns 30 - 5 = 25, so the
    					// item with 30 comes first.
    					Collections.sort(mObjectsList, new Comparator<Object>() {
    		    			@Override
    		    			public int compare(Object o1, Object o2) {
    		        			int Item1 = 0;
    		        			int Item2 = 0;
    		                	
    		                	if(o1 instanceof Application)
    		                		Item1 = ((Application) o1).mMostUsedOrder;
    		                	else if(o1 instanceof Bookmark)
    		                		Item1 = ((Bookmark) o1).mMostUsedOrder;
    		                	else if(o1 instanceof Contact)
    		                		Item1 = ((Contact) o1).mMostUsedOrder;
    		                	
    		                	if(o2 instanceof Application)
    		                		Item2 = ((Application) o2).mMostUsedOrder;
    		                	else if(o2 instanceof Bookmark)
    		                		Item2 = ((Bookmark) o2).mMostUsedOrder;
    		                	else if(o2 instanceof Contact)
    		                		Item2 = ((Contact) o2).mMostUsedOrder;
    		                	
    		            		//Return the result
    		            		return Item2 - Item1;
    		                }
    		            });
    				}
    	
    	// The list is sorted in place and the same instance is returned, so callers share and may
    	// change the folder's own list. Any mOrder outside 0-2 leaves insertion order.
    	return mObjectsList;
        
    }
	
	//Get the icons from the apps that are already in the folder
	public void WidgetAppsIcons(Context mContext) {
		
    	//Get Display Density
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        
		//Get Display Density
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // Replaces the resource metrics with the default display's metrics before the density is
        // read.
        wm.getDefaultDisplay().getMetrics(metrics);
        
        float density = metrics.density;
        // The icon edge in pixels: 12dp by default, including layout 1, 18dp for layout 0 and 48dp
        // for layout 2. For example, at density 2.0 with layout 0 the size is 36 px.
        int REQUIRED_SIZE = (int) (12 * density);
        
        if (mFolderLayout == 2)
        	REQUIRED_SIZE = (int) (48 * density);
        else if (mFolderLayout == 0)
        	REQUIRED_SIZE = (int) (18 * density);
        
    	if(mAppsIcons == null)
    		mAppsIcons = new ArrayList<Bitmap>();
    	else if(!mAppsIcons.isEmpty())
        	mAppsIcons.clear();
    	
    	Resources mResources = mContext.getResources();
		
		// Nine slots are always built whatever the layout; positions past the end of the list get
		// the empty-slot image.
		for (int i=0; i<9; i++) {
			Bitmap mDrawableIcon = null;
			
        	// getObjectList re-sorts on each call. Collections.sort is stable, so repeated calls
        	// within this loop keep the same order and index i stays consistent.
        	if(i >= getObjectList().size())
    			mDrawableIcon = drawableToBitmap(mResources.getDrawable(R.drawable.widget_empty_slot), REQUIRED_SIZE);
        	else {
        		if(getObjectList().get(i) instanceof Application) {
        			// A missing application icon shows the placeholder while setIcon tries to
        			// reload it; the real icon replaces the placeholder only if the reload
        			// succeeds.
        			if(((Application) getObjectList().get(i)).getIcon() == null) {
        				mDrawableIcon = drawableToBitmap(mResources.getDrawable(R.drawable.widget_empty_slot), REQUIRED_SIZE);
        				
        				//Refresh the application icon
        				((Application) getObjectList().get(i)).setIcon(mContext, mContext.getPackageManager());
        				
        				if(((Application) getObjectList().get(i)).getIcon() != null)
        					//Apply the application icon
                			mDrawableIcon = drawableToBitmap(new BitmapDrawable(mResources, ((Application) getObjectList().get(i)).getIcon()), REQUIRED_SIZE);
        			}
        			else
        				//Apply the application icon
            			mDrawableIcon = drawableToBitmap(new BitmapDrawable(mResources, ((Application) getObjectList().get(i)).getIcon()), REQUIRED_SIZE);
        		} else if(getObjectList().get(i) instanceof Bookmark) {
        			// Bookmarks with no icon get the placeholder, and no reload is tried for them.
        			if(((Bookmark) getObjectList().get(i)).mIcon == null)
        				mDrawableIcon = drawableToBitmap(mResources.getDrawable(R.drawable.widget_empty_slot), REQUIRED_SIZE);
        			else
        				//Apply the bookmark icon
            			mDrawableIcon = drawableToBitmap(new BitmapDrawable(mResources, ((Bookmark) getObjectList().get(i)).mIcon), REQUIRED_SIZE);
        		} else if(getObjectList().get(i) instanceof Contact) {
        			if(((Contact) getObjectList().get(i)).getIcon() == null)
        				mDrawableIcon = drawableToBitmap(mResources.getDrawable(R.drawable.widget_empty_slot), REQUIRED_SIZE);
        			else
        				//Apply the contact icon
            			mDrawableIcon = drawableToBitmap(new BitmapDrawable(mResources, ((Contact) getObjectList().get(i)).getIcon()), REQUIRED_SIZE);
        		}
        	}
        	
	    	// An object that is none of the three known types leaves mDrawableIcon null, and that
	    	// null is stored in this slot.
	    	mAppsIcons.add(mDrawableIcon);
		}
		
		//Refresh the folder widget
        RefreshWidget(mContext);
	}
    
	//Transform the Drawable into Bitmap so it can be resized/scaled (used for the widget proposes)
    public static Bitmap drawableToBitmap (Drawable drawable, int REQUIRED_SIZE) {
    	Bitmap mNew = null, mOriginal = null;
    	Matrix m;

    	mOriginal = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mOriginal);
        drawable.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
        drawable.draw(mCanvas);
        
    	m = new Matrix();
    	// ScaleToFit.CENTER uses one scale factor for both axes, min(36/96, 36/48) = 0.375 in the
    	// example, which is what keeps the proportions.
    	m.setRectToRect(new RectF(0, 0, mOriginal.getWidth(), mOriginal.getHeight()),
    		       new RectF(0, 0, REQUIRED_SIZE, REQUIRED_SIZE), Matrix.ScaleToFit.CENTER);
    	mNew = Bitmap.createBitmap(mOriginal, 0, 0, mOriginal.getWidth(), mOriginal.getHeight(), m, true);
    	
    	//Recycle the original image to free some memory (because now we already have it on mNew)
    	mOriginal.recycle();
    	
    	return mNew;
    }

	/**
	 * Stores the notification flag under "<folder name>_notification" and, if a widget is bound,
	 * asks it to redraw.
	 */
	public void RefreshWidget(Context mActivity) {
		// FolderWidget shows the single notification bubble from this key.
		PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putBoolean(mName + "_notification", !mNotificationApp.isEmpty()).apply();
		// A widget placed after this Folder was built is found lazily here; if there is still
		// none, only the flag above is saved.
		if (mWidgetCode[0] == -1) {
			int mCode = getWidgetCode(mActivity, PreferenceManager.getDefaultSharedPreferences(mActivity));
			
			if (mCode == -1)
				return;
			else
				mWidgetCode[0] = mCode;
		}
		
		// An explicit intent to FolderWidget with the standard update action, so only this app's
		// widget provider receives it.
		final Intent refreshWidget = new Intent(mActivity, FolderWidget.class);
		refreshWidget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
		//mWidgetCode holds the ID of the widget bound to this folder
        refreshWidget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mWidgetCode);
		mActivity.sendBroadcast(refreshWidget);
		
	}
    
}
