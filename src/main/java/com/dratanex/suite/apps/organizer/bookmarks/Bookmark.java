/*
 * Holds one bookmark's display data and visit statistics, and keeps the folder objects in
 * FoldersService.mFolders in step with it. The folder, order and usage setters each look up the
 * folder registered under mFolder and call into it, so they need a Context and, for ordering, the
 * shared preferences.
 */
package com.dratanex.suite.apps.organizer.bookmarks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.dratanex.suite.apps.organizer.services.FoldersService;

public class Bookmark {
	public int mTimesVisited;
	public String mLastVisited;
	public String mName;
	public String mUrl;
	public Bitmap mIcon;
	public String mFolder;
	public Bitmap mFavIcon;
	public int mOrder;
	public int mMostUsedOrder = 0;
	    
	
	public void setName(String name){
	    	this.mName = name;
	    } 
	public void setIcon(Bitmap icon){
		this.mIcon = icon;
	}
	public void setUrl(String url){
		this.mUrl = url;
	}
	public void setLastVisited(String visit){
		this.mLastVisited = visit;
	}
	public void setTimesVisited(int visit){
		this.mTimesVisited = visit;
	}
	/**
	 * Leaves the old folder before mFolder changes, because the lookup uses the current name. An
	 * empty string means no folder. A name absent from mFolders is still stored but joins no
	 * folder. folder must be non-null, since equals is called on it.
	 */
	public void setFolder(String folder, Context mContext){
		
		//remove from previous list
		if (FoldersService.mFolders.containsKey(this.mFolder))
		{
			FoldersService.mFolders.get(this.mFolder).removeItemList(this, mContext);
		}
		//add to new list
		this.mFolder = folder;	
		if (!this.mFolder.equals("") && FoldersService.mFolders.containsKey(this.mFolder))
		{
			FoldersService.mFolders.get(this.mFolder).addItemList(this, mContext);
		}
	}
	public void setFavIcon(Bitmap fav){
		this.mFavIcon = fav;	
	}
	public void setOrder(int order, Context mContext, SharedPreferences settings){
		this.mOrder = order;
		if (FoldersService.mFolders.containsKey(this.mFolder))
		{
			
			// The key is built from the bookmark's folder, so "Internet" reads
			// "Internet_SortOrder". It falls back to 0 when the key is unset.
			String foldersSort = this.mFolder + "_SortOrder";
			int sortOrder = settings.getInt(foldersSort, 0);
			FoldersService.mFolders.get(this.mFolder).setOrder(mContext ,settings, sortOrder);
		}
	}
	
	public void setMostUsedOrder(int mostused, Context mContext, SharedPreferences settings){
		// Adds to the running count instead of replacing it: a count of 4 with mostused 1 becomes
		// 5.
		this.mMostUsedOrder = this.mMostUsedOrder +  mostused;
		
		if (FoldersService.mFolders.containsKey(this.mFolder))
			FoldersService.mFolders.get(this.mFolder).WidgetAppsIcons(mContext);
		
	}


}
