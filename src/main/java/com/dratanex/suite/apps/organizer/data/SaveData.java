/*
 * Adds, renames or deletes a folder and keeps three stores in step. These are default
 * SharedPreferences (the sorted folder name list and per-folder settings), the shared mFolders map
 * with its mKeys array, and the folder IDs stored for home-screen widgets. A name already in the
 * list is refused with a toast. Afterwards the folder views in MainTabActivity are refreshed on
 * the UI thread. Except for an add, the full object list is then saved in the background.
 */
package com.dratanex.suite.apps.organizer.data;

import static com.dratanex.suite.apps.organizer.services.FoldersService.mAllObjectsList;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mFolders;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mKeys;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.folders.Folder;
import com.dratanex.suite.apps.organizer.widget.FolderWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class SaveData implements Constants{
	/**
	 * These are the mCode values RenameOrAddOrDelete accepts. Any other value leaves preferences
	 * and mFolders unchanged but still re-sorts and rewrites the list and saves.
	 */
	public static int CODE_ADD = 0;
	public static int CODE_RENAME = 1;
	public static int CODE_DELETE = 2;
	public static boolean RenameOrAddOrDelete(Activity mActivity,String OldName,String NewName,int mCode,boolean mWidget)
	{
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = settings.edit(); 
		ArrayList<String> mFoldersList = new ArrayList<String>();
		// Folder names are stored as Categories_size plus Categories_0 through
		// Categories_(size-1).
		int size = settings.getInt("Categories_size", 0);   
    	if(!mFoldersList.isEmpty())mFoldersList.clear();
        for(int i=0; i<size; i++)
		{
			mFoldersList.add(settings.getString("Categories_" + i, null));
		}
        // The check is on NewName for every code, so a delete must pass a NewName that is not an
        // existing folder.
        if (!mFoldersList.contains(NewName))
		{
        	if(mCode==CODE_RENAME)
        	{
        		// The old name's values are copied and committed before a second commit removes
        		// the old keys. Missing values become 0, 0, the base folder icon and false.
        		editor.putInt(NewName + "_SortOrder", settings.getInt((OldName + "_SortOrder"), settings.getInt((OldName + "_SortOrder"), 0)));
        		editor.putInt(NewName + "_FolderLayout", settings.getInt((OldName + "_FolderLayout"), settings.getInt((OldName + "_FolderLayout"), 0)));
        		editor.putInt(NewName + "_icon", settings.getInt((OldName + "_icon"), settings.getInt((OldName + "_icon"), R.drawable.folder_base)));
        		editor.putBoolean(NewName + "_FolderLock", settings.getBoolean(OldName + "_FolderLock", false));
        		editor.commit();
        		
        		editor.remove(OldName + "_SortOrder");
        		editor.remove(OldName + "_FolderLayout");
        		editor.remove(OldName + "_icon");
        		editor.remove(OldName + "_FolderLock");
        		editor.commit();
        		// point widgets showing the old folder to the new name
        		AppWidgetManager appWidgetManager =
					AppWidgetManager.getInstance(mActivity);
				ComponentName thisWidget = new ComponentName(mActivity,
					FolderWidget.class);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
				if((appWidgetIds != null) && (appWidgetIds.length > 0))
				{
					for(int widgetId : appWidgetIds)
					{
						if((settings.getString(widgetId + "_FolderID", "")).equals(OldName))
						{
							editor.putString(widgetId + "_FolderID", NewName);
							editor.commit();
						}
					}
				}	
				
				// The Folder object gets the new name first, then moves to the new key and the old
				// key is dropped; mKeys is rebuilt from the map afterwards.
				mFolders.get(OldName).RenameFolderName(NewName, mActivity);
				mFolders.put(NewName, mFolders.get(OldName));
				mFolders.remove(OldName);
				mFolders.get(NewName).mName = NewName;
				mKeys = mFolders.keySet().toArray(new String[mFolders.size()]);
				
        	}else if(mCode==CODE_ADD){
        		// A new folder takes OldName's sort order, layout and icon if they are stored,
        		// otherwise 0, 0 and the base icon.
        		editor.putInt(NewName + "_SortOrder", settings.getInt((OldName + "_SortOrder"), 0));
        		editor.putInt(NewName + "_FolderLayout", settings.getInt((OldName + "_FolderLayout"), 0));
        		editor.putInt(NewName + "_icon", settings.getInt((OldName + "_icon"), R.drawable.folder_base));
        		editor.commit();
        		
				mFolders.put(NewName, new Folder(settings,mActivity,NewName));
				mKeys = mFolders.keySet().toArray(new String[mFolders.size()]);
        	}
        	else if(mCode==CODE_DELETE)
        	{
        		// RenameFolderName gets an empty name before the map entry goes. Widgets still
        		// pointing at the deleted folder lose their stored folder ID.
        		mFolders.get(OldName).RenameFolderName("", mActivity);
        		mFolders.remove(OldName);
        		mKeys = mFolders.keySet().toArray(new String[mFolders.size()]);
        		
	    		editor.remove(OldName + "_SortOrder");
	    		editor.remove(OldName + "_FolderLayout");
	    		editor.remove(OldName + "_icon");
	    		editor.commit();
	    		AppWidgetManager appWidgetManager =
				AppWidgetManager.getInstance(mActivity);
				ComponentName thisWidget = new ComponentName(mActivity,
				FolderWidget.class);
				int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
				if((appWidgetIds != null) && (appWidgetIds.length > 0))
				{
					for(int widgetId : appWidgetIds)
					{
						if((settings.getString(widgetId + "_FolderID", "")).equals(OldName))
						{
							editor.remove(widgetId + "_FolderID");
							editor.commit();
						}
					}
				}
        	}
        	if(mCode==CODE_RENAME)
        	{
        		mFoldersList.add(NewName);
        		mFoldersList.remove(OldName);
        	}else if(mCode==CODE_ADD){
        		mFoldersList.add(NewName);
        	}else if(mCode==CODE_DELETE){
        		mFoldersList.remove(OldName);
        	}
			// Sorting ignores case, so [beta, Alpha] is written as Categories_0 = Alpha and
			// Categories_1 = beta. After a delete the last old index stays stored, but it lies
			// past Categories_size and is never read here.
			Collections.sort(mFoldersList, String.CASE_INSENSITIVE_ORDER);
			editor.putInt("Categories_size", mFoldersList.size());
			for(int i=0; i<mFoldersList.size(); i++) {
				editor.putString("Categories_" + i, mFoldersList.get(i));
			}
			editor.commit();
        }else{
        	Toast.makeText(mActivity, "Folder Already Exists", Toast.LENGTH_SHORT).show();
        	return false;
        }
        if(MainTabActivity.mActivity != null)
    	{
    		MainTabActivity.mActivity.runOnUiThread(new Runnable() {
                public void run() 
                {
                	if(((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView!=null)
                	{
                		// mFolders is replaced by a fresh key-sorted TreeMap copy before the list
                		// and table views redraw; this happens only when the table view exists.
                		mFolders = new TreeMap<String, Folder>(mFolders);
                		((MainTabActivity)MainTabActivity.mActivity).mFoldersListView.invalidateViews();
                		((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView.notifyDataSetChanged();
                	}
                }
    		});
    	}
        // An add returns without saving objects. Rename and delete save mAllObjectsList through
        // SaveDataAsync, whatever mWidget is.
        if(mCode == CODE_ADD)
		{
			return true;
		}else{
			if(mWidget){
				new SaveDataAsync(mActivity).execute(mAllObjectsList);
			}else{
				new SaveDataAsync(mActivity).execute(mAllObjectsList);
			}
			return true;
		}
	}
}
