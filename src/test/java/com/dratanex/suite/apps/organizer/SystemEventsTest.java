/*
 * Sends system events through Phone — notifications, package installs and removals, and boot and
 * unlock broadcasts. It checks how app state, a folder's home-screen widget and the foreground
 * service in FoldersService respond. bubble() reads the resource id behind a widget's chat bubble,
 * returning 0 when the bubble has no background.
 */
package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.services.NotificationSetupFolder;

import org.junit.Test;

import standin.Phone;

public class SystemEventsTest extends PhoneTest {

	private static SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(Phone.context());
	}

	private static int bubble(int widget) {
		View bubble = Phone.widgetView(widget).findViewById(R.id.bubble_chat);
		return bubble.getBackground() == null ? 0 : shadowOf(bubble.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aPostedNotificationMarksTheAppAndItsFoldersWidgetUntilItIsRemoved() {
		MainTabActivity activity = start();
		app("Camera").setFolder("Games", activity);
		int widget = Phone.placeWidget();
		settings().edit().putString(widget + "_FolderID", "Games").commit();
		// A notification for Camera with id 7 sets its flag and id and adds its package to
		// mNotificationApp of "Games". The bound widget's bubble becomes ic_chat2. Removing the
		// notification resets the id to -999 and clears the set.
		Phone.postNotification("com.example.camera", 7, true);
		assertTrue(app("Camera").mNotification);
		assertEquals(7, app("Camera").mNotificationId);
		assertTrue(FoldersService.mFolders.get("Games").mNotificationApp.contains("com.example.camera"));
		assertEquals(R.drawable.ic_chat2, bubble(widget));

		Phone.postNotification("com.example.camera", 7, false);
		assertEquals(-999, app("Camera").mNotificationId);
		assertTrue(FoldersService.mFolders.get("Games").mNotificationApp.isEmpty());
		assertNotEquals(R.drawable.ic_chat2, bubble(widget));
	}

	@Test
	public void anInstalledPackageIsListedNotifiedFiledAndLeavesWhenRemoved() throws PendingIntent.CanceledException {
		start();
		// Its icon is not a bitmap, as a vector or adaptive icon is not.
		Phone.installApp("Chess", "com.example.chess", 0, 4096, 0, 0);
		// The icon is registered as a 48 px GradientDrawable, and getIcon must still return one.
		GradientDrawable icon = new GradientDrawable();
		icon.setSize(48, 48);
		icon.setColor(0xff336699);
		shadowOf(Phone.context().getPackageManager()).addActivityIcon(new ComponentName("com.example.chess", "com.example.chess.Main"), icon);
		Phone.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.chess", null)));
		assertNotNull(app("Chess").getIcon());
		NotificationManager notifications = (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		// Keeps the last posted notification that has actions, which is the "Add to Folder" prompt
		// for Chess.
		for (Notification posted : shadowOf(notifications).getAllNotifications())
			if (posted.actions != null)
				notification = posted;
		assertEquals("Chess", shadowOf(notification).getContentText());
		assertEquals("Add to Folder", notification.actions[0].title);

		// Firing the action starts NotificationSetupFolder. Actions are then gone from every
		// notification, and a dialog titled with the app name files Chess into "Games" at item 1.
		notification.actions[0].actionIntent.send();
		Phone.idle();
		started(NotificationSetupFolder.class);
		for (Notification posted : shadowOf(notifications).getAllNotifications())
			assertNull(posted.actions);
		assertEquals("Chess", shadowOf(dialog()).getTitle());
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("Games", app("Chess").mFolder);
		assertTrue(FoldersService.mFolders.get("Games").mObjectsList.contains(app("Chess")));

		// With false, the removal is not an update, so Chess leaves both the app list and the
		// folder.
		Phone.uninstall("com.example.chess", false);
		assertNull(app("Chess"));
		assertTrue(FoldersService.mFolders.get("Games").mObjectsList.isEmpty());
	}

	@Test
	public void bootAndUnlockStartTheServiceWhoseNotificationFollowsForceService() {
		// The boot broadcast starts the service in the foreground and finishes loading the data.
		Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(shadowOf(FoldersService.mFoldersService).getLastForegroundNotification());
		assertTrue(FoldersService.mLoadFinished);

		// With the static reference cleared, the check below passes only if the unlock broadcast
		// sets it again. With Force_Service false, that service then stops being in the
		// foreground.
		FoldersService.mFoldersService = null;
		settings().edit().putBoolean("Force_Service", false).commit();
		Phone.broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(shadowOf(FoldersService.mFoldersService).isForegroundStopped());
	}
}
