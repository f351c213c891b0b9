/*
 * Keeps FoldersService running: on boot completion it starts the service outright, and on
 * user-present (screen unlock) it first checks the running services and starts it only when none
 * matches FoldersService's class name.
 */
package com.dratanex.suite.apps.organizer.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver { 

	@Override
	public void onReceive(Context context, Intent intent) {

		Intent pushIntent = new Intent(context, FoldersService.class); 

		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) { 
			context.startService(pushIntent); 
		}else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) { 
			if(!(isMyServiceRunning(context)))
				context.startService(pushIntent); 
		}
	}

	private boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service the ActivityManager reports and matches on the fully
		// qualified class name; it returns false when no entry matches.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (FoldersService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
