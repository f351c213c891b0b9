/*
 * Mirrors status-bar notifications onto the loaded applications. When a notification is posted or
 * removed, every application in FoldersService's shared list with the same package has its
 * notification flag set or cleared and its notification id and tag stored or reset. A static
 * reference exposes the live listener to other code.
 */
package com.dratanex.suite.apps.organizer.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

@SuppressLint("NewApi")
public class NotificationsService extends NotificationListenerService { 

	/**
	 * Set in onCreate and cleared in onDestroy, so null means no listener instance is alive.
	 */
	public static NotificationListenerService mNotificationListenerService = null;

	@Override
	public void onCreate() { 
		super.onCreate();
		mNotificationListenerService = this;
	}

	@Override
	public void onDestroy() { 
		super.onDestroy();
		mNotificationListenerService = null;
	}
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) { 

		if(!(FoldersService.mApplications.isEmpty())) {

			for (int i = 0; i < FoldersService.mApplications.size(); i++) {

				// Every entry with this package is updated, not just the first.
				if(FoldersService.mApplications.get(i).mPackage.equals(sbn.getPackageName())) {		
					FoldersService.mApplications.get(i).setNotification(true, getBaseContext());
					FoldersService.mApplications.get(i).mNotificationId = sbn.getId(); 	
					FoldersService.mApplications.get(i).mNotificationTag = sbn.getTag(); 
				}
			}

		} 
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) { 

		if(!(FoldersService.mApplications.isEmpty())) {

			for (int i = 0; i < FoldersService.mApplications.size(); i++) {

				if(FoldersService.mApplications.get(i).mPackage.equals(sbn.getPackageName())) {					
					FoldersService.mApplications.get(i).setNotification(false, getBaseContext());
					// An id of -999 and an empty tag mark that no notification is held.
					FoldersService.mApplications.get(i).mNotificationId = -999; 	
					FoldersService.mApplications.get(i).mNotificationTag = "";
				}
			}	

		} 
	}

	/**
	 * Returns true when a service with FoldersService's class name appears among the running
	 * services.
	 */
	public static boolean isServiceRunning(Context mContext) {

		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

			if (service.service.getClassName().equals(FoldersService.class.getName())) {
				return true;
			}
		}

		return false;
	}
}
