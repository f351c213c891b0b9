package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.services.NotificationsService;
import com.dratanex.suite.apps.organizer.tabs.ApplicationsTab;
import com.dratanex.suite.apps.organizer.widget.FolderWidget;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone's system part under Robolectric: it installs and removes apps (label,
 * BitmapDrawable icon, launcher activity, package stats), holds the contacts, browser and gallery
 * providers, creates each service the app starts, hands posted notifications to
 * NotificationsService and places widgets.
 */
public class Phone {

	/** The package stats of the installed apps, as the system records them. */
	public static final Map<String, PackageStats> STATS = new HashMap<String, PackageStats>();
	public static ContactsProvider contacts;
	public static BrowserProvider browser;
	public static MediaStoreProvider gallery;
	public static NotificationsService listener;

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A fresh phone: its providers, and media that plays; the app's process starts anew.
	 */
	public static void boot() {
		STATS.clear();
		contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		browser = Robolectric.setupContentProvider(BrowserProvider.class, "browser");
		gallery = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(150, 0));
		restartProcess();
	}

	/**
	 * What a new process of the app starts with: no loaded data and no activity.
	 */
	public static void restartProcess() {
		FoldersService.mFolders = null;
		FoldersService.mLoadFinished = false;
		FoldersService.mFoldersService = null;
		MainTabActivity.mActivity = null;
		listener = null;
	}

	public static void installApp(String label, String pkg, long cache, long code, long data, long obb) {
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		app.nonLocalizedLabel = label;
		app.flags = ApplicationInfo.FLAG_INSTALLED;
		ActivityInfo activity = new ActivityInfo();
		activity.packageName = pkg;
		activity.name = pkg + ".Main";
		activity.nonLocalizedLabel = label;
		activity.applicationInfo = app;
		activity.exported = true;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cache;
		stats.codeSize = code;
		stats.dataSize = data;
		stats.externalObbSize = obb;
		STATS.put(pkg, stats);
		PackageManager pm = context().getPackageManager();
		shadowOf(pm).addPackage(info, stats);
		shadowOf(pm).addOrUpdateActivity(activity);
		ComponentName component = new ComponentName(pkg, activity.name);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(component, launcher);
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(0xff000000 | pkg.hashCode());
		shadowOf(pm).addActivityIcon(component, new BitmapDrawable(context().getResources(), icon));
		shadowOf(pm).setApplicationIcon(pkg, new BitmapDrawable(context().getResources(), icon));
	}

	/** Installs an app and tells the app so, as the system does after an install. */
	public static void installAndAnnounce(String label, String pkg, long cache, long code, long data, long obb) {
		installApp(label, pkg, cache, code, data, obb);
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null)));
	}

	/** Removes an app; a replacement (an update) keeps it installed and says so in the broadcast. */
	public static void uninstall(String pkg, boolean replacing) {
		if (!replacing) {
			shadowOf(context().getPackageManager()).removePackage(pkg);
			STATS.remove(pkg);
		}
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null)).putExtra(Intent.EXTRA_REPLACING, replacing));
	}

	/** Hands a system broadcast to each of the app's receivers whose filter takes it. */
	public static void broadcast(Intent intent) {
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent))
			receiver.onReceive(context(), intent);
		idle();
	}

	/** Creates and starts each service that the app asked for. */
	@SuppressWarnings("unchecked")
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs what is due on the main thread, the services started meanwhile included. */
	public static void idle() {
		runStartedServices();
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	/** Lets time pass on the main thread. */
	public static void advance(long millis) {
		for (long step = 0; step < millis; step += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			runStartedServices();
		}
	}

	/**
	 * Opens the app from the launcher and waits while it loads, its services running meanwhile.
	 */
	public static MainTabActivity launch() {
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
		long end = System.currentTimeMillis() + 60000;
		while (ApplicationsTab.mProgressDialog.getVisibility() != View.GONE) {
			if (System.currentTimeMillis() > end)
				throw new IllegalStateException("the load did not end");
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
		return controller.get();
	}

	/** Hands a posted notification of a package to the app's notification listener. */
	public static void postNotification(String pkg, int id, boolean posted) {
		if (listener == null)
			listener = Robolectric.buildService(NotificationsService.class).create().get();
		StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, "tag", 0, 0, new Notification(), Process.myUserHandle(), null, System.currentTimeMillis());
		if (posted)
			listener.onNotificationPosted(sbn);
		else
			listener.onNotificationRemoved(sbn);
		idle();
	}

	/** Places a folder widget on the home screen and gives its id. */
	public static int placeWidget() {
		return shadowOf(AppWidgetManager.getInstance(context())).createWidget(FolderWidget.class, R.layout.single_widget_main);
	}

	public static View widgetView(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
	}

	/** A few apps, contacts and bookmarks, as on a phone in use. */
	public static void fill() {
		installApp("Camera", "com.example.camera", 2 * 1024 * 1024, 5 * 1024 * 1024, 1024 * 1024, 0);
		installApp("Maps", "com.example.maps", 0, 20 * 1024 * 1024, 3 * 1024 * 1024, 50 * 1024 * 1024);
		installApp("Music", "com.example.music", 512 * 1024, 8 * 1024 * 1024, 2 * 1024 * 1024, 0);
		installApp("Notes", "com.example.notes", 0, 1024 * 1024, 64 * 1024, 0);
		long alice = contacts.addContact("Alice Smith", "At the beach");
		contacts.addPhone(alice, "555-0101");
		contacts.addEmail(alice, "alice@example.com");
		contacts.addBirthday(alice, "1990-05-17");
		long bob = contacts.addContact("Bob Jones", null);
		contacts.addPhone(bob, "555-0202");
		browser.addBookmark("Example", "http://example.com/", 12, 1700000000000L, null, null, true);
		browser.addBookmark("News", "http://news.example.org/", 3, 0, null, null, true);
		browser.addBookmark("Visited once", "http://history.example.net/", 1, 0, null, null, false);
	}
}
