/*
 * Home-screen widget provider that draws each placed widget as a folder preview. It maps a widget
 * id to a folder name stored in shared preferences, looks that folder up in the static
 * FoldersService.mFolders map, and fills a RemoteViews tree with the folder's label, item count,
 * app icons and notification badges. Display options such as label background, colour, bubble
 * style and folder icon come from the same preferences file, keyed either globally or by folder
 * name. When the map is null or lacks the folder, the widget shows a loading label with a zero
 * count. Its clickable views launch the folder grid activity for that widget id, and deleting a
 * widget clears its id-to-folder mapping and resets the folder's widget code.
 */
package com.dratanex.suite.apps.organizer.widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.gridview.GridViewDragNDrop;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state between calls beyond the constant tables below; lasting data lives in the
 * preferences file and in FoldersService.mFolders.
 */
public class FolderWidget extends AppWidgetProvider {

	/**
	 * Keys in this file include the per-widget "<id>_FolderID" and the per-folder "<folder>_icon",
	 * "<folder>_FolderLayout" and "<folder>_notification", besides the global display options.
	 */
	public String PREFS_FILE = "com.dratanex.suite.apps.organizer_preferences";

	/**
	 * View ids of the four icon slots, in slot order: entry j receives mAppsIcons.get(j) of the
	 * folder.
	 */
	int mLayout_4[] = { R.id.app_widget_icon4_1, R.id.app_widget_icon4_2, R.id.app_widget_icon4_3,
			R.id.app_widget_icon4_4 };
	/**
	 * Nine icon slots used when the folder's mFolderLayout is 1, so the folder must then hold at
	 * least nine icons.
	 */
	int mLayout_9[] = { R.id.app_widget_icon9_1, R.id.app_widget_icon9_2,
			R.id.app_widget_icon9_3, R.id.app_widget_icon9_4,
			R.id.app_widget_icon9_5, R.id.app_widget_icon9_6,
			R.id.app_widget_icon9_7, R.id.app_widget_icon9_8,
			R.id.app_widget_icon9_9 };

	/**
	 * Single slot used when mFolderLayout is 2.
	 */
	int mLayout_1[] = { R.id.app_widget_icon1_1 };

	/**
	 * Rebuilds the full view of each given widget from scratch and pushes it with updateAppWidget,
	 * so every property must be set again on each pass; anything left unset falls back to the
	 * layout's defaults.
	 */
	@Override
	public void onUpdate(final Context mContext,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(mContext, appWidgetManager, appWidgetIds);
		final SharedPreferences settings = mContext.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE);
		for (int i : appWidgetIds) {
			// A fresh RemoteViews per widget keeps one widget's actions from carrying over into
			// the next.
			RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.single_widget_main);
			/*----------------------Label background and text colour--------------------------*/
			mRemoteViews.setInt(R.id.bottom_widget, "setBackgroundResource",
					settings.getBoolean("widget_label", false) ? R.drawable.rounded_corner_layout : android.R.color.transparent);
			// The stored colour int goes through convertToARGB and back through Color.parseColor,
			// which yields the same value; the default white becomes "#ffffffff".
			mRemoteViews.setInt(R.id.bottom_widget, "setTextColor", Color.parseColor(convertToARGB(settings.getInt("widget_label_color", Color.WHITE))));
			
			// Drawable resource id of the chosen bubble style; ic_bubble_2 to ic_bubble_5 get
			// white count text, and any other style, including the default ic_bubble, gets black.
			int BubbleTotal = settings.getInt("Total_Bubble_Icon", R.drawable.ic_bubble) ;
			if(settings.getBoolean("bubble_icon",false)){
				mRemoteViews.setInt(R.id.bubble_icon, "setBackgroundResource", settings.getInt("Total_Bubble_Icon", R.drawable.ic_bubble));
				if(BubbleTotal == R.drawable.ic_bubble_5||BubbleTotal == R.drawable.ic_bubble_4||BubbleTotal == R.drawable.ic_bubble_3||BubbleTotal == R.drawable.ic_bubble_2)
					mRemoteViews.setInt(R.id.bubble_icon, "setTextColor", mContext.getResources().getColor(android.R.color.white));	
				else
					mRemoteViews.setInt(R.id.bubble_icon, "setTextColor", mContext.getResources().getColor(android.R.color.black));
			}else{
				// With bubbles off, the count is blanked and a placeholder drawable takes the
				// bubble's place, so no count from an earlier pass remains.
				mRemoteViews.setTextViewText(R.id.bubble_icon, "");
				mRemoteViews.setInt(R.id.bubble_icon, "setBackgroundResource", R.drawable.ic_placeholder);
			}
				

			// A widget with no "<id>_FolderID" entry looks up a folder called "New Folder".
			final String mFOLDER_NAME = settings.getString(i + "_FolderID",
					"New Folder");
			// The widget id doubles as the request code: PendingIntents that differ only in extras
			// count as the same, so with a shared code FLAG_UPDATE_CURRENT would overwrite one
			// widget's id extra with another's.
			PendingIntent mPendingIntent = PendingIntent.getActivity(mContext,
					i, createOpenLabelIntent(mContext, i),
					PendingIntent.FLAG_UPDATE_CURRENT);

			// When the static map is null, the widget takes the loading state at the end of this
			// block instead of the folder's content.
			if (FoldersService.mFolders != null) {
				if (FoldersService.mFolders.containsKey(mFOLDER_NAME)) {
					/* -------------- UPDATE THE TEXT WIDGET -------------- */

					mRemoteViews.setTextViewText(
							R.id.bottom_widget,
							FoldersService.mFolders.get(mFOLDER_NAME).mName);
					/* -------------- UPDATE THE BUBBLE ICON -------------- */

					if(settings.getBoolean("bubble_icon",false))
						mRemoteViews.setTextViewText(R.id.bubble_icon, FoldersService.mFolders.get(mFOLDER_NAME).getTotalItems());

					// Icon slots are filled from the folder object's mFolderLayout, while
					// visibility further down uses the "<folder>_FolderLayout" preference; if the
					// two differ, icons land in a hidden layout. Layout 0 fills four slots, so
					// mAppsIcons needs at least four entries or get(j) throws.
					if (FoldersService.mFolders.get(mFOLDER_NAME).mFolderLayout == 0) {
						for (int j = 0; j < mLayout_4.length; j++) {
							mRemoteViews.setOnClickPendingIntent(
									mLayout_4[j],
									mPendingIntent);
							mRemoteViews.setBitmap(
									mLayout_4[j],
									"setImageBitmap",
									FoldersService.mFolders
											.get(settings.getString(i
													+ "_FolderID",
													"New Folder"))
											.mAppsIcons.get(j));
						}
					}

					if (FoldersService.mFolders.get(mFOLDER_NAME).mFolderLayout == 2) {
						for (int j = 0; j < mLayout_1.length; j++) {
							mRemoteViews.setOnClickPendingIntent(
									mLayout_1[j],
									mPendingIntent);
							mRemoteViews.setBitmap(
									mLayout_1[j],
									"setImageBitmap",
									FoldersService.mFolders
											.get(settings.getString(i
													+ "_FolderID",
													"New Folder"))
											.mAppsIcons.get(j));
						}
					}

					// Layout 1 fills nine slots; layout 3 has no branch here, so its view gets no
					// app icons.
					if (FoldersService.mFolders.get(mFOLDER_NAME).mFolderLayout == 1) {

						for (int j = 0; j < mLayout_9.length; j++) {
							mRemoteViews.setOnClickPendingIntent(
									mLayout_9[j],
									mPendingIntent);
							mRemoteViews.setBitmap(
									mLayout_9[j],
									"setImageBitmap",
									FoldersService.mFolders
											.get(settings.getString(i
													+ "_FolderID",
													"New Folder"))
											.mAppsIcons.get(j));
						}
					}

					/* -------------- UPDATE THE BUBBLE CHAT -------------- */
					
					/*NOTIFICATION*/
					
					if(settings.getInt("Message_Bubble_Icon",  R.drawable.ic_chat2) == R.drawable.ic_chat_multiple && FoldersService.mFolders.get(settings
											.getString(i + "_FolderID",
													"New Folder")).mNotificationApp.size() > 0){

					
						// Collects one drawable per notifying app, in mNotificationApp order. This
						// branch runs only when the ic_chat_multiple style is chosen and the
						// folder lists at least one notifying app.
						ArrayList<Integer> Notifications = new ArrayList<Integer>();
						if(!Notifications.isEmpty())
							Notifications.clear();
						
						// Package names are matched with contains and tested in a fixed order, so
						// the first match wins; for example an entry containing "com.android.mms"
						// maps to chat_sms, and a name matching none gets the generic ic_chat3.
						for (int k = 0; k < FoldersService.mFolders.get(settings
								.getString(i + "_FolderID", "New Folder")).mNotificationApp.size(); k++) {

							if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp
									.get(k).contains(
											"com.facebook.katana")) {
								Notifications.add(R.drawable.chat_facebook);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp
									.get(k).contains(
											"com.google.android.talk")) {
								Notifications.add(R.drawable.chat_hangouts);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("com.facebook.orca")) {
								Notifications.add(R.drawable.chat_fbmessenger);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("com.android.mms")) {
								Notifications.add(R.drawable.chat_sms);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("com.twitter.android")) {
								Notifications.add(R.drawable.chat_twitter);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("com.google.android.apps.plus")) {
								Notifications.add(R.drawable.chat_google);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("com.htc.android.mail")) {
								Notifications.add(R.drawable.chat_mail);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("com.google.android.gm")) {
								Notifications.add(R.drawable.chat_gmail);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("com.instagram.android")) {
								Notifications.add(R.drawable.chat_instagram);
							} else if (FoldersService.mFolders
									.get(settings.getString(
											i + "_FolderID", "New Folder")).mNotificationApp.get(k)
									.contains("jp.naver.line")) {
								Notifications.add(R.drawable.chat_line);
							} else {
								Notifications.add(R.drawable.ic_chat3);
							}
						}

						
						// All three slots are cleared first so slots past the current count keep
						// no earlier drawable; with two apps, the third slot stays transparent.
						mRemoteViews.setInt(R.id.bubble_chat, "setBackgroundResource", android.R.color.transparent);
						mRemoteViews.setInt(R.id.bubble_chat_2, "setBackgroundResource", android.R.color.transparent);
						mRemoteViews.setInt(R.id.bubble_chat_3, "setBackgroundResource", android.R.color.transparent);
						
						
						// Slot order for the loop below: index k of Notifications goes to the k-th
						// view here.
						ArrayList<Integer> mNotificationLayout = new ArrayList<Integer>();
						mNotificationLayout.add(R.id.bubble_chat);
						mNotificationLayout.add(R.id.bubble_chat_2);
						mNotificationLayout.add(R.id.bubble_chat_3);

						// At most three badges are set; with five apps, indexes 0 to 2 are set
						// here and index 2 is then replaced by the rule below.
						for (int k = 0; k < Notifications.size() && k<3; k++) {
							
								mRemoteViews.setInt(
										mNotificationLayout.get(k),
										"setBackgroundResource",
										Notifications
												.get(k));
							
						}
						
						// four or more notifying apps: the last slot shows the generic icon
						if(FoldersService.mFolders
								.get(settings.getString(
										i + "_FolderID", "New Folder")).mNotificationApp.size() >= 4)
							mRemoteViews.setInt(mNotificationLayout.get(2),"setBackgroundResource", R.drawable.ic_chat3);


					}else 
						{
					
					// Single-badge mode: the chosen Message_Bubble_Icon shows only if the folder's
					// "<folder>_notification" flag is true, and the other two slots are always
					// cleared.
					mRemoteViews.setInt(
							R.id.bubble_chat,
							"setBackgroundResource",
							(settings.getBoolean(
									settings.getString(i + "_FolderID",
											"New Folder")
											+ "_notification", false) ) ? 
											settings.getInt("Message_Bubble_Icon", R.drawable.ic_chat2)
									: android.R.color.transparent);

					mRemoteViews.setInt(R.id.bubble_chat_2,
							"setBackgroundResource",
							android.R.color.transparent);
					mRemoteViews.setInt(R.id.bubble_chat_3,
							"setBackgroundResource",
							android.R.color.transparent);
						}

				} else {

					// Folder not in the map: the count reads "0", the label shows a loading text,
					// all badges are cleared and the icon slots keep their layout defaults.
					if(settings.getBoolean("bubble_icon",false))
						mRemoteViews.setTextViewText(R.id.bubble_icon, "0");
					
					mRemoteViews.setTextViewText(R.id.bottom_widget,
							"Loading...");

					mRemoteViews.setInt(R.id.bubble_chat,
							"setBackgroundResource",
							android.R.color.transparent);
					mRemoteViews.setInt(R.id.bubble_chat_2,
							"setBackgroundResource",
							android.R.color.transparent);
					mRemoteViews.setInt(R.id.bubble_chat_3,
							"setBackgroundResource",
							android.R.color.transparent);

				}
			} else {

				// Same placeholder state as a missing folder, used when the map itself is null.
				if(settings.getBoolean("bubble_icon",false))
					mRemoteViews.setTextViewText(R.id.bubble_icon, "0");
				
				mRemoteViews.setTextViewText(R.id.bottom_widget, "Loading...");

				mRemoteViews.setInt(R.id.bubble_chat, "setBackgroundResource",
						android.R.color.transparent);
				mRemoteViews.setInt(R.id.bubble_chat_2,
						"setBackgroundResource", android.R.color.transparent);
				mRemoteViews.setInt(R.id.bubble_chat_3,
						"setBackgroundResource", android.R.color.transparent);

			}
			/* -------------- UPDATE THE FOLDER ICON -------------- */
			mRemoteViews.setInt(
					R.id.folder_icon_0,
					"setBackgroundResource",
					settings.getInt(mFOLDER_NAME + "_icon",
							R.drawable.folder_base));

			// All four layout variants get the same "<folder>_icon" drawable, so whichever one is
			// visible shows it.
			mRemoteViews.setInt(
					R.id.folder_icon_1,
					"setBackgroundResource",
					settings.getInt(mFOLDER_NAME + "_icon",
							R.drawable.folder_base));

			mRemoteViews.setInt(
					R.id.folder_icon_4,
					"setBackgroundResource",
					settings.getInt(mFOLDER_NAME + "_icon",
							R.drawable.folder_base));

			mRemoteViews.setInt(
					R.id.folder_icon_9,
					"setBackgroundResource",
					settings.getInt(mFOLDER_NAME + "_icon",
							R.drawable.folder_base));

			// *** Show only the layout matching the folder's layout type ***

			mRemoteViews.setViewVisibility(
					R.id.widget_layout_4,
					settings.getInt(mFOLDER_NAME + "_FolderLayout", 0) == 0 ? View.VISIBLE
							: View.INVISIBLE);

			mRemoteViews.setViewVisibility(
					R.id.widget_layout_9,
					settings.getInt(mFOLDER_NAME + "_FolderLayout", 0) == 1 ? View.VISIBLE
							: View.INVISIBLE);

			mRemoteViews.setViewVisibility(
					R.id.widget_layout_1,
					settings.getInt(mFOLDER_NAME + "_FolderLayout", 0) == 2 ? View.VISIBLE
							: View.INVISIBLE);

			// A "_FolderLayout" value outside 0 to 3 leaves all four layouts invisible.
			mRemoteViews.setViewVisibility(
					R.id.widget_layout_0,
					settings.getInt(mFOLDER_NAME + "_FolderLayout", 0) == 3 ? View.VISIBLE
							: View.INVISIBLE);

			/* ------------------ SET THE ON CLICK EVENT ----------------- */

			mRemoteViews.setOnClickPendingIntent(R.id.main_widget,
					mPendingIntent);
			// The same PendingIntent is bound to the container, label, count bubble, first chat
			// badge and all four layouts; bubble_chat_2 and bubble_chat_3 get no click handler of
			// their own.
			mRemoteViews.setOnClickPendingIntent(R.id.bottom_widget,
					mPendingIntent);
			mRemoteViews.setOnClickPendingIntent(R.id.bubble_icon,
					mPendingIntent);
			mRemoteViews.setOnClickPendingIntent(R.id.bubble_chat,
					mPendingIntent);
			mRemoteViews.setOnClickPendingIntent(R.id.widget_layout_4,
					mPendingIntent);
			mRemoteViews.setOnClickPendingIntent(R.id.widget_layout_9,
					mPendingIntent);
			mRemoteViews.setOnClickPendingIntent(R.id.widget_layout_1,
					mPendingIntent);
			mRemoteViews.setOnClickPendingIntent(R.id.widget_layout_0,
					mPendingIntent);

			/* ------------------ UPDATE THE INDIVIDUAL VIEW ----------------- */

			appWidgetManager.updateAppWidget(i, mRemoteViews);
		}
	}

	/**
	 * Runs for every broadcast this provider receives; super.onReceive first dispatches standard
	 * widget broadcasts such as update and delete to onUpdate and onDeleted.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
				R.layout.single_widget_main);

		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context
				.getApplicationContext());

		// if the widget id array is null, we need to update all widgets
		if (appWidgetIds == null) {
			ComponentName thisWidget = new ComponentName(context,
					FolderWidget.class);
			// getAppWidgetIds can return an empty array when no widget of this provider is placed,
			// which the length check below covers.
			appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		}

		if (appWidgetIds != null && appWidgetIds.length > 0) {
			for (int i = 0, n = appWidgetIds.length; i < n; i++) {
				int mWidgetID = appWidgetIds[i];
				// mRemoteViews has no actions added, so each partial update carries no view
				// changes and leaves the widget's cached view as onUpdate last set it.
				appWidgetManager.partiallyUpdateAppWidget(mWidgetID,
						mRemoteViews);
			}
		}
	}

	/**
	 * Helper to check to see if a Service is running
	 * 
	 * @param context
	 * @return true if the Service is running
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no practical cap on how many running services are listed; a
		// service matches only on the exact class name of FoldersService.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (service.service.getClassName().equals(FoldersService.class.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Constructs and returns an Intent that opens the folder grid for the
	 * given widget.
	 */
	public Intent createOpenLabelIntent(Context context, int currWidgetId) {
		// An explicit component plus the widget id extra tells GridViewDragNDrop which widget was
		// tapped.
		final Intent shortcutIntent = new Intent(
				Intent.ACTION_MAIN);
		// NEW_TASK is required to start an activity from outside an activity context; together
		// with CLEAR_TASK, any existing task is cleared before the activity starts, and
		// EXCLUDE_FROM_RECENTS keeps it out of the recents list.
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		shortcutIntent
				.setClassName(context, GridViewDragNDrop.class.getName());
		shortcutIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				currWidgetId);
		return shortcutIntent;
	}

	
	/**
	 * Builds "#AARRGGBB" from a colour int by writing each channel in hex and padding single-digit
	 * values; for example 0xFF0A80C0 gives ff, a padded to 0a, 80 and c0, so "#ff0a80c0". Without
	 * the padding the string would be too short for Color.parseColor.
	 */
	public static String convertToARGB(int color) {
	    String alpha = Integer.toHexString(Color.alpha(color));
	    String red = Integer.toHexString(Color.red(color));
	    String green = Integer.toHexString(Color.green(color));
	    String blue = Integer.toHexString(Color.blue(color));

	    if (alpha.length() == 1) {
	        alpha = "0" + alpha;
	    }

	    if (red.length() == 1) {
	        red = "0" + red;
	    }

	    if (green.length() == 1) {
	        green = "0" + green;
	    }

	    if (blue.length() == 1) {
	        blue = "0" + blue;
	    }

	    return "#" + alpha + red + green + blue;
	}

	/**
	 * For each removed widget, resets slot 0 of its folder's mWidgetCode to -1 when the folder is
	 * in the map, then deletes the widget's folder mapping.
	 */
	@Override
	public void onDeleted(Context context, int[] widgetIds) {
		final SharedPreferences settings = context.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE);
		for (int id : widgetIds) {
			// A new editor per id, committed synchronously at the end of each pass, so each
			// removal is written before the next id is handled.
			SharedPreferences.Editor configEditor = settings.edit();
			// updates the folder list to remove the widget code
			// only if the folder actually exists in the list
			if (FoldersService.mFolders != null) {
				if (FoldersService.mFolders.containsKey(settings.getString(id
						+ "_FolderID", ""))) {
					if (FoldersService.mFolders.get(
							settings.getString(id + "_FolderID", ""))
							.mWidgetCode != null) {
						// Only slot 0 of mWidgetCode is reset, so the array must have at least one
						// element.
						FoldersService.mFolders.get(
								settings.getString(id + "_FolderID", ""))
								.mWidgetCode[0] = -1;
					}
				}
			}
			// The mapping is removed whether or not the folder was found in the map.
			configEditor.remove(id + "_FolderID");
			configEditor.commit();
		}
		super.onDeleted(context, widgetIds);
	}

}
