/*
 * Merges the launcher activities in the given ResolveInfo list into FoldersService's shared
 * application list, then continues to contact loading. LoadInstalled starts FoldersService when
 * loading is unfinished and the service is not running, then waits for mLoadFinished. It builds a
 * label for each activity and reports it through the handler. Known entries may be renamed, and
 * unknown ones become new Application objects added to both shared lists. Whether anything changed
 * travels on to ContactAccessor.getContacts.
 */
package com.dratanex.suite.apps.organizer.data;

import static com.dratanex.suite.apps.organizer.services.FoldersService.mAllObjectsList;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mApplications;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mLoadFinished;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Message;

import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.util.List;

public class LoadInstalledApps implements Constants {
	
	public static void LoadInstalled(Activity mActivity,Handler mHandler,List<ResolveInfo> mResolveInfo,PackageManager mPackageManager,int count)
	{
		boolean isChanges = false;
        // The service is started only while saved data is not yet loaded and no FoldersService
        // instance is running.
        if(!mLoadFinished)
		{
			if (!isServiceRunning(mActivity))
	    	{
	    		mActivity.startService(new Intent(mActivity, FoldersService.class));
	    	}
		}
        // wait until the service has finished loading the saved data
        while(!mLoadFinished){}
			for (ResolveInfo rx : mResolveInfo)
	  		{
	    		ComponentInfo cx = rx.activityInfo;
	    		if(rx.activityInfo != null)
	    		{
	    			String mAppLabel = String.valueOf(cx.loadLabel(mPackageManager));
	    			String mIntent = cx.name;
	    			String mPackage = cx.packageName;
	
	    			// Several packages share these labels, so a suffix taken from the package name
	    			// keeps them apart.
	    			if (mAppLabel.equals("Angry Birds")) {
						if (mPackage.contains("angrybirdsrio")) {
							mAppLabel +=" Rio";
						} else if (mPackage.contains("angrybirdsseasons")) {
							mAppLabel +=" Seasons";
						} else if (mPackage.contains("angrybirdsspace")) {
							mAppLabel +=" Space";
						} else if (mPackage.contains("angrybirdsstarwarsii")) {
							mAppLabel +=" Star Wars 2";
						} else if (mPackage.contains("angrybirdsstarwars")) {
							// Reached only when the sequel test above failed; a package containing
							// "angrybirdsstarwarsii" also contains "angrybirdsstarwars", so the
							// order of the two tests matters.
							mAppLabel +=" Star Wars";
						}
					}

					if (mAppLabel.equals("Messenger")) {
						if (mPackage.contains("facebook")) {
							mAppLabel +=" Facebook";
						} else if (mPackage.contains("android.apps.plus")) {
							mAppLabel +=" Google+";
						}
					}
					if(mHandler!=null){
						Message msg = new Message();
						msg.obj=mAppLabel;
						msg.arg1=count;
						mHandler.sendMessage(msg);
					}
	    			boolean mContains = false;
	    			for(int j = 0 ; j<mApplications.size() ; j++)
					{
						// An entry with the same package and activity class name is the same app.
						// If getCompare rejects the cleaned label and package, the stored name is
						// replaced by the cleaned label and a change is flagged.
						if(mApplications.get(j).mPackage.equals(mPackage) && mApplications.get(j).mIntent.equals(mIntent))
						{
							mContains = true;
							if(!mApplications.get(j).getCompare(mAppLabel.replaceAll(myRegex,""), mPackage))
							{
								mApplications.get(j).mName = mAppLabel.replaceAll(myRegex,"");
								isChanges = true;
							}
							break;
						}
						// Same package and same cleaned name also counts as present, without
						// renaming.
						if(mApplications.get(j).mPackage.equals(mPackage) && mApplications.get(j).mName.replaceAll(myRegex,"").equals(mAppLabel.replaceAll(myRegex,"")))
						{
							mContains=true;
							break;
						}
					}
	    			// New entries start unfiled, unlocked and with notifications off. The order is
	    			// one past the current application count, so with 12 apps the first new one
	    			// gets 13 and the next gets 14.
	    			if(!mContains || mApplications.size()==0)
	    			{
	    				Application mtempApp = new Application();
	    				mtempApp.setName(mAppLabel.replaceAll(myRegex, ""));
	    				mtempApp.setIntent(mIntent);
	    				mtempApp.setPackage(mPackage);
	    				mtempApp.mFolder = "";
	    				mtempApp.setLocked(false);
	    				mtempApp.setNotification(false,mActivity);
	    				mtempApp.mOrder = mApplications.size()+1;
	    				mtempApp.setIcon(mActivity, mPackageManager);
	    				mtempApp.setCacheSize(mPackageManager);
	    				mAllObjectsList.add(mtempApp);
	    				mApplications.add((Application) mAllObjectsList.get(mAllObjectsList.size()-1));
	            		isChanges = true;
	    			}
	    		}
	    	}
			ContactAccessor.getContacts(mHandler,mActivity.getContentResolver(),mActivity,count,isChanges);
	}
	
	/**
	 * Scans the running services for one whose class name equals FoldersService's.
	 */
	public static boolean isServiceRunning(Context mContext) {
	    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (service.service.getClassName().equals(FoldersService.class.getName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
