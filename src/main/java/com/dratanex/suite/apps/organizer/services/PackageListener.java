/*
 * Keeps the app organizer's shared app list in step with installs and removals, and handles the
 * follow-up broadcast sent from its own notification button. For a new package that is not yet in
 * FoldersService.mApplications, each of its launcher activities becomes an Application. That
 * Application is added to both static lists in FoldersService, and a notification is posted whose
 * "Add to Folder" action broadcasts back here. That broadcast cancels the notification and opens
 * NotificationSetupFolder. A removal that is not part of an update drops the entry from both lists
 * and saves the remaining objects with SaveDataAsync.
 */
package com.dratanex.suite.apps.organizer.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.data.Constants;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;

import java.util.Calendar;
import java.util.List;

public class PackageListener extends BroadcastReceiver implements Constants {

	@Override
	// RECEIVES THE ACTION OF AN APP BEING ADDED OR REMOVED TO THE DEVICE AND 
	// UPDATES THE APP LIST
	public void onReceive(Context context, Intent intent) {
		// The CATEGORY_SETUP intent carries no data URI, so that branch must return before getData
		// is read.
		String action = intent.getAction();
		// The notification's "Add to Folder" action: clear that notification and open the folder dialog.
		if ("com.dratanex.suite.apps.organizer.CATEGORY_SETUP".equals(action)) {
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("NotificationTime", 0));
			// putExtras copies the Package, Name and NotificationTime extras on to the activity.
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
			context.startActivity(new Intent(context, NotificationSetupFolder.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		Uri data = intent.getData();

		// For a package: URI the scheme-specific part is the bare name, e.g.
		// package:com.example.app gives com.example.app.
		String packageName = data.getEncodedSchemeSpecificPart();
		final PackageManager packageManager = context.getPackageManager();

		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// The flag ends true only when some entry's mPackage matches. It stays false for an
			// empty list.
			boolean mInstalled = false;
			// CHECK IF IT EXISTS IN THE APPS LIST

			if (FoldersService.mApplications != null) {
				for (int i = 0; i < FoldersService.mApplications.size(); i++) {
					if (FoldersService.mApplications.get(i).mPackage
							.equals(packageName)) {
						mInstalled = true;
						break;
					} else {
						mInstalled = false;
					}
				}

				// IF IT DOESN'T EXIST, ADD IT
				if (!mInstalled) {

					Application currentApp;

					// Packages with no launchable activity get a null intent, so they are neither
					// listed nor announced.
					Intent intent2 = packageManager
							.getLaunchIntentForPackage(packageName);

					if (intent2 != null) {

						intent2.addCategory(Intent.CATEGORY_LAUNCHER);
						// Each resolved launcher activity becomes its own Application and gets its
						// own notification.
						List<ResolveInfo> mResolveInfo = packageManager
								.queryIntentActivities(intent2, 0);

						for (ResolveInfo resolveInfo : mResolveInfo) {
							ComponentInfo mComponentInfo = resolveInfo.activityInfo;

							if (resolveInfo.activityInfo != null) {

								String mAppLabel = String
										.valueOf(mComponentInfo
												.loadLabel(packageManager));
								String mIntent = mComponentInfo.name;
								String mPackage = mComponentInfo.packageName;

								// CORRECT THE APP NAME FOR APPS THAT SHARE THE
								// SAME LABEL - THE PACKAGE IS LOOSELY USED
								// TO DETERMINE WHICH APP IT IS
								if (mAppLabel.equals("Angry Birds")) {
									if (mPackage.contains("angrybirdsrio")) {
										mAppLabel = mAppLabel + " Rio";
									} else if (mPackage
											.contains("angrybirdsseasons")) {
										mAppLabel = mAppLabel + " Seasons";
									} else if (mPackage
											.contains("angrybirdsspace")) {
										mAppLabel = mAppLabel + " Space";
									} else if (mPackage
											.contains("angrybirdsstarwarsii")) {
										// The fragment ending in ii is tested before its shorter
										// prefix, because any package containing the longer one
										// also contains the shorter.
										mAppLabel = mAppLabel + " Star Wars 2";
									} else if (mPackage
											.contains("angrybirdsstarwars")) {
										mAppLabel = mAppLabel + " Star Wars";
									}
								}

								// A shared label gets a suffix chosen from a substring of the
								// package name. A label with no matching fragment is left as it
								// is.
								if (mAppLabel.equals("Messenger")) {
									if (mPackage.contains("facebook")) {
										mAppLabel = mAppLabel + " Facebook";
									} else if (mPackage
											.contains("android.apps.plus")) {
										mAppLabel = mAppLabel + " Google+";
									}
								}

								// CREATE IT
								currentApp = new Application();
								// Characters outside myRegex are dropped, so accented or
								// non-Latin letters vanish from the name.
								currentApp.setName(mAppLabel.replaceAll(
										myRegex, ""));
								currentApp.setIntent(mIntent);
								currentApp.setPackage(mPackage);
								currentApp.mFolder = "";
								currentApp.setLocked(false);
								currentApp.setNotification(false, context);
								// The size is read before this entry is added, so with 10 apps the
								// new one gets order 11. A second activity of the same package
								// then gets 12.
								currentApp.mOrder = FoldersService.mApplications
										.size() + 1;
								currentApp.setIcon(context, packageManager);
								currentApp.setCacheSize(packageManager);

								FoldersService.mAllObjectsList.add(currentApp);
								// The entry taken back is the last one just appended, so both
								// lists hold the same object. The removal path relies on that when
								// it removes by object.
								FoldersService.mApplications
										.add((Application) FoldersService.mAllObjectsList
												.get(FoldersService.mAllObjectsList
														.size() - 1));

								// ADD NOTIFICATION
								Notification(context, mPackage, mAppLabel
										.replaceAll(myRegex, ""));
							}
						}
					}
				}
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			// An update sends a removal with EXTRA_REPLACING set, followed by an add. Skipping it
			// keeps the entry, its folder and its order, and the later add then finds the package
			// already listed.
			if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				for (int i = 0; i < FoldersService.mApplications.size(); i++) {
					if (FoldersService.mApplications.get(i).mPackage
							.equals(packageName)) {
						// The folder assignment is cleared through setFolder before the entry
						// leaves the lists.
						FoldersService.mApplications.get(i).setFolder("",
								context);
						FoldersService.mAllObjectsList
								.remove(FoldersService.mApplications.get(i));
						FoldersService.mApplications.remove(FoldersService.mApplications
								.get(i));
						// The whole remaining object list is saved after each matching removal.
						new SaveDataAsync(context)
								.execute(FoldersService.mAllObjectsList);
						// The next entry has moved into this index.
						i--;
					}
				}
			}
		}
	}

	// METHOD TO CREATE A NOTIFICATION THAT WILL ALLOW YOU TO CHOOSE A FOLDER.
	public void Notification(Context mContext, String mPackage, String AppName) {

		Intent mNotificationIntent = new Intent(mContext,
				MainTabActivity.class);
		// Every notification shares this content PendingIntent, with request code 0, which opens
		// MainTabActivity.
		PendingIntent pIntent = PendingIntent.getActivity(mContext,
				0, mNotificationIntent, 0);

		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// Ranges 0 to 3599 and serves as both request code and notification id, so installs
		// within the same hour keep their own notifications.
		int mNotificationnumber = minute * 60 + second;

		// The broadcast sent by the notification's "Add to Folder" action
		Intent CategorySetup = new Intent(
				"com.dratanex.suite.apps.organizer.CATEGORY_SETUP");
		CategorySetup.putExtra("Package", mPackage);
		CategorySetup.putExtra("Name", AppName);
		CategorySetup.putExtra("NotificationTime", mNotificationnumber);
		// Using the notification number as request code gives each install its own broadcast
		// PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras when a number recurs.
		PendingIntent pendingAction_CategorySetup = PendingIntent
				.getBroadcast(mContext, mNotificationnumber, CategorySetup, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification;
		String Title = mContext.getString(R.string.app_name);

		// Only the builder path adds the "Add to Folder" button. On older versions a tap can only
		// open the main activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(mContext)
					.setContentTitle(Title)
					.setContentText(AppName)
					.setSmallIcon(R.drawable.ic_launcher)
					.addAction(R.drawable.ic_category_settings,
							"Add to Folder", pendingAction_CategorySetup)
					.setContentIntent(pIntent).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {
			notification = new Notification(R.drawable.ic_launcher, AppName,
					System.currentTimeMillis());
			notification.setLatestEventInfo(mContext, Title, AppName, pIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		}

		// The id matches the NotificationTime extra, so the CATEGORY_SETUP branch cancels exactly
		// this notification.
		mNotificationManager.notify(mNotificationnumber, notification);

	}
}
