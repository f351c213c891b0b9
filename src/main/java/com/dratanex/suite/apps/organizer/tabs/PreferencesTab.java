/*
 * Implements the organizer's settings screen. onCreate loads the preference hierarchy from XML,
 * copies the stored booleans into the checkboxes and registers this activity as the click
 * listener, so onPreferenceClick receives every click and decides what to do by comparing
 * preference references. Each change is committed at once through one shared editor. Options that
 * affect widgets then walk FoldersService.mFolders to rebuild and refresh each folder's widget.
 * The remaining handlers open dialogs: PIN lock setup and checking, an icon-pack list filled by
 * loadIconPacks, icon-grid pickers whose ImageAdapter reads the static mPickerIconsIds, and a
 * backup/restore that copies two files to and from external storage. onCreate must run first,
 * because every handler relies on settings, editor, mActivity and REQUIRED_SIZE.
 */
package com.dratanex.suite.apps.organizer.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.utils.ColorPickerPreference;
import com.dratanex.suite.apps.organizer.utils.IconPackManager;
import com.dratanex.suite.apps.organizer.utils.NotificationsFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One listener method serves every preference, so adding a preference means registering it in
 * onCreate and adding a reference branch to onPreferenceClick.
 */
public class PreferencesTab extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	/**
	 * Holds the bubble_icon flag as last loaded or clicked; the other boolean fields below work
	 * the same way for their own keys.
	 */
	private boolean WidgetBubble;

	/**
	 * For most of these keys the same constant is used both to find the preference in the XML and
	 * as the SharedPreferences key, so the two names must stay identical.
	 */
	private static final String WIDGET_LABEL_PREF = "widget_label";

	private static final String WIDGET_TOP_PREF = "top_widget_bar";

	private static final String WIDGET_BUBBLE_PREF = "bubble_icon";

	private static final String WIDGET_SOUND_PREF = "Sound_Click";

	private static final String LOCK_PREF = "lock_activated";

	/**
	 * Used only to find the checkbox; its value is stored and read under the separate key
	 * "Force_Service", whose default is true.
	 */
	private static final String FORCE_SERVICE_PREF = "force_service_pref";

	private static final String ACCESSIBILITY_PREF = "Accessibility";

	private static final String FILTER_NOTIFICATIONS_PREF = "Filter_Notifications";

	private static final String ICONPACKAGE_PREF = "Icon_Package";

	private static final String MESSAGEICON_PREF = "Message_Bubble_Icon";

	private static final String TOTALBUBBLEICON_PREF = "Total_Bubble_Icon";

	private static final String DrataNex_PREF = "market_link";

	private static final String ABOUT_PREF = "About";

	private static final String BACKUP_PREF = "backup_pref";

	private boolean Widgetlabel;

	private boolean WidgetTop;

	private boolean Sound_Click;

	private boolean mLock_pref;

	private boolean mForce_Service;

	/**
	 * One SharedPreferences instance and one editor, created in onCreate, are shared by all
	 * handlers; every change is committed immediately, not batched.
	 */
	SharedPreferences settings;

	SharedPreferences.Editor editor;

	private CheckBoxPreference mSound_Click;

	public CheckBoxPreference mWidgetBubble;

	private CheckBoxPreference mWidgetTop;

	private CheckBoxPreference mWidgetLabel;

	private Preference mAbout;
	
	/**
	 * Static so that the anonymous listeners, inner adapters and folder widget calls can use this
	 * activity as their Context; it is reassigned on each onCreate.
	 */
	static Activity mActivity;

	private CheckBoxPreference mLockCheckBox;
	
	private CheckBoxPreference mForceService;
	
	private Preference mAccessibility;
	
	private Preference mNotificationsFilter;
	
	private Preference mIconPackage;
	
	private Preference mMessageBubbleIcon;

	private Preference mDrataNex;
	
	private Preference mBackup;

	private Preference mTotalAppsBubble;
	
	DisplayMetrics dm;

	int scaledWidth;

	int scaledHeight;

	float densityScale;
	/**
	 * Edge length in pixels of each cell in the icon-picker grids, computed in onCreate.
	 */
	int REQUIRED_SIZE;
	
	/**
	 * Rebuilt by loadIconPacks every time the icon package preference is tapped; slot 0 always
	 * holds the default-icons entry.
	 */
	IconPackages[] mIconPackages;

	
	/**
	 * addPreferencesFromResource must come before any findPreference call, or the lookups return
	 * null. Each lookup is cast to CheckBoxPreference where needed, so the XML element types must
	 * match these casts.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.widget_preferences);

		PreferenceScreen prefSet = getPreferenceScreen();

		mActivity = this;

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();

		// The display metrics supply the density used to scale the picker cell size.
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		// Converts 52 dp to pixels; for example, a density of 2.0 gives 104 px and 1.5 gives 78
		// px.
		REQUIRED_SIZE = (int) (52*density);

		Widgetlabel = settings.getBoolean(WIDGET_LABEL_PREF, false);
		WidgetTop = settings.getBoolean(WIDGET_TOP_PREF, false);
		WidgetBubble = settings.getBoolean(WIDGET_BUBBLE_PREF, false);
		Sound_Click = settings.getBoolean(WIDGET_SOUND_PREF, false);
		mLock_pref = settings.getBoolean(LOCK_PREF, false);
		// Unlike the other flags, this one defaults to true when the key has never been written.
		mForce_Service = settings.getBoolean("Force_Service", true);
		

		mLockCheckBox = (CheckBoxPreference) prefSet
				.findPreference(LOCK_PREF);
		mLockCheckBox.setOnPreferenceClickListener(this);
		// Sets the checkbox from the stored value, so the screen shows the saved state rather than
		// only whatever the XML default says.
		mLockCheckBox.setChecked(mLock_pref);
		
		mForceService = (CheckBoxPreference) prefSet
				.findPreference(FORCE_SERVICE_PREF);
		mForceService.setOnPreferenceClickListener(this);
		mForceService.setChecked(mForce_Service);

		mDrataNex = prefSet.findPreference(DrataNex_PREF);
		mDrataNex.setOnPreferenceClickListener(this);
		// The title embeds the app's versionName; if the package lookup fails, getSWVersion
		// returns "" and the version part of the title is empty.
		mDrataNex.setTitle("Suite Apps Organizer V" + getSWVersion() +  " by Ridgeway");
		mDrataNex.setSummary("More Apps by Ridgeway");

		mAbout = prefSet.findPreference(ABOUT_PREF);
		mAbout.setOnPreferenceClickListener(this);
		
		mAccessibility = prefSet.findPreference(ACCESSIBILITY_PREF);
		mAccessibility.setOnPreferenceClickListener(this);
		mAccessibility.setTitle("Turn Bubble Notifications ON");
		
		
		mNotificationsFilter = prefSet.findPreference(FILTER_NOTIFICATIONS_PREF);
		mNotificationsFilter.setOnPreferenceClickListener(this);
		

		mIconPackage = prefSet.findPreference(ICONPACKAGE_PREF);
		mIconPackage.setOnPreferenceClickListener(this);
		
		mMessageBubbleIcon = prefSet.findPreference(MESSAGEICON_PREF);
		mMessageBubbleIcon.setOnPreferenceClickListener(this);
		
		mTotalAppsBubble = prefSet.findPreference(TOTALBUBBLEICON_PREF);
		mTotalAppsBubble.setOnPreferenceClickListener(this);

		mWidgetLabel = (CheckBoxPreference) prefSet
				.findPreference(WIDGET_LABEL_PREF);
		mWidgetLabel.setOnPreferenceClickListener(this);
		mWidgetLabel.setChecked(Widgetlabel);

		mWidgetBubble = (CheckBoxPreference) prefSet
				.findPreference(WIDGET_BUBBLE_PREF);
		mWidgetBubble.setOnPreferenceClickListener(this);
		mWidgetBubble.setChecked(WidgetBubble);

		mWidgetTop = (CheckBoxPreference) prefSet
				.findPreference(WIDGET_TOP_PREF);
		mWidgetTop.setOnPreferenceClickListener(this);
		mWidgetTop.setChecked(WidgetTop);

		mSound_Click = (CheckBoxPreference) prefSet
				.findPreference(WIDGET_SOUND_PREF);
		mSound_Click.setOnPreferenceClickListener(this);
		mSound_Click.setChecked(Sound_Click);

		// The stored colour is an int; its summary shows it as an ARGB string, with white as the
		// default.
		findPreference("widget_label_color").setSummary(
				ColorPickerPreference.convertToARGB(
						settings.getInt("widget_label_color", Color.WHITE)));
		// newValue is parsed with Integer.parseInt(toString()), so it must be a decimal integer
		// string, or a NumberFormatException is thrown. Returning true also lets the preference
		// keep the new value.
		findPreference("widget_label_color")
				.setOnPreferenceChangeListener(
						new Preference.OnPreferenceChangeListener() {
							public boolean onPreferenceChange(Preference preference,
									Object newValue) {
								editor.putInt("widget_label_color",
										Integer.parseInt(newValue.toString()));
								editor.commit();
								findPreference("widget_label_color").setSummary(
										ColorPickerPreference
												.convertToARGB(settings.getInt(
														"widget_label_color", Color.WHITE)));
								// The folder names are copied to an array before the loop. Unlike
								// the background and content text colour listeners, this one
								// refreshes every folder widget after the change.
								String[] mFoldersNames = FoldersService.mFolders
										.keySet().toArray(
												new String[FoldersService.mFolders
														.size()]);
								for (int i = 0; i < mFoldersNames.length; i++) {
									FoldersService.mFolders
									.get(mFoldersNames[i])
									.RefreshWidget(mActivity);
								}
								return true;
							}
						});

		// The background colour defaults to Color.TRANSPARENT; changing it only stores the value
		// and updates the summary.
		findPreference("widget_background_color").setSummary(
				ColorPickerPreference.convertToARGB(settings.getInt(
								"widget_background_color", Color.TRANSPARENT)));
		findPreference("widget_background_color")
				.setOnPreferenceChangeListener(
						new Preference.OnPreferenceChangeListener() {
							public boolean onPreferenceChange(Preference preference,
									Object newValue) {
								editor.putInt("widget_background_color", Integer.parseInt(newValue.toString()));
								editor.commit();
								findPreference("widget_background_color").setSummary(
										ColorPickerPreference
												.convertToARGB(settings.getInt(
														"widget_background_color", Color.TRANSPARENT)));
								return true;
							}
						});

		findPreference("widget_content_text_color").setSummary(
				ColorPickerPreference.convertToARGB(settings.getInt("widget_content_text_color", Color.WHITE)));
		findPreference("widget_content_text_color")
				.setOnPreferenceChangeListener(
						new Preference.OnPreferenceChangeListener() {
							public boolean onPreferenceChange(Preference preference,
									Object newValue) {
								editor.putInt("widget_content_text_color", Integer.parseInt(newValue.toString()));
								editor.commit();
								findPreference("widget_content_text_color").setSummary(
										ColorPickerPreference
												.convertToARGB(settings.getInt(
														"widget_content_text_color", Color.WHITE)));
								return true;
							}
						});
		
		// Backup is handled entirely in onPreferenceClick; no value is stored under this key here.
		mBackup = prefSet
				.findPreference(BACKUP_PREF);
		mBackup.setOnPreferenceClickListener(this);
		
		
	}

	/**
	 * Dispatches by reference comparison against the cached preference fields. By the time a click
	 * listener runs, a CheckBoxPreference has already toggled, so isChecked() gives the new state.
	 * Each matched branch returns true; an unmatched preference falls through to false.
	 */
	public boolean onPreferenceClick(Preference preference) {
		if (preference == mWidgetLabel) {
			Widgetlabel = mWidgetLabel.isChecked();
			editor.putBoolean(WIDGET_LABEL_PREF, Widgetlabel);
			editor.commit();
			// For every folder, WidgetAppsIcons runs before RefreshWidget, so the widget is
			// redrawn from the icons just rebuilt under the new label setting.
			String[] mFoldersNames = FoldersService.mFolders.keySet().toArray(new String[FoldersService.mFolders.size()]);
			for (int i = 0; i < mFoldersNames.length; i++) {
				FoldersService.mFolders.get(mFoldersNames[i]).WidgetAppsIcons(mActivity);
				FoldersService.mFolders.get(mFoldersNames[i]).RefreshWidget(mActivity);
			}
			return true;
		}
		else
			if (preference == mLockCheckBox){
				// Nothing is saved here; showDialog either commits the toggled lock state or
				// reverts the checkbox, depending on the PIN entered.
				showDialog();
				return true;
			}
			else
				if (preference == mForceService){
					mForce_Service = mForceService.isChecked();
					editor.putBoolean("Force_Service", mForce_Service);
					editor.commit();
					// The new flag is committed before the running service is asked to re-attach
					// its notification.
					FoldersService.mFoldersService.attachNotification();
					return true;
				}
				else
					if (preference == mDrataNex){
						Intent intentmarket = new Intent(Intent.ACTION_VIEW);
						// Opens a store search through a market: URI; startActivity throws
						// ActivityNotFoundException if no installed app handles that scheme.
						intentmarket.setData(Uri.parse("market://search?q=pub:Ridgeway"));
						startActivity(intentmarket);
						return true;
					}
					else
						if (preference == mAbout){
							showAbout();
							return true;
						}
						else
							if (preference == mWidgetTop) {
								// The top-bar and click-sound flags are only stored; no widget is
								// rebuilt when they change.
								WidgetTop = mWidgetTop.isChecked();
								editor.putBoolean(WIDGET_TOP_PREF, WidgetTop);
								editor.commit();
								return true;
							}
							else
								if (preference == mSound_Click){
									Sound_Click = mSound_Click.isChecked();
									editor.putBoolean(WIDGET_SOUND_PREF, Sound_Click);
									editor.commit();
									return true;
								}
								else
									if (preference == mWidgetBubble){
										WidgetBubble = mWidgetBubble.isChecked();
										editor.putBoolean(WIDGET_BUBBLE_PREF, WidgetBubble);
										editor.commit();
										String[] mFoldersNames = FoldersService.mFolders.keySet().toArray(new String[FoldersService.mFolders.size()]);
										for (int i = 0; i < mFoldersNames.length; i++) {
											FoldersService.mFolders.get(mFoldersNames[i]).WidgetAppsIcons(mActivity);
											FoldersService.mFolders.get(mFoldersNames[i]).RefreshWidget(mActivity);
										}
										
										return true;
									}
									else
										if (preference == mAccessibility){
											// Opens the system notification-listener settings
											// through the raw action string.
											Intent mIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
											startActivity(mIntent);
											return true;
										}	
										else
											if (preference == mNotificationsFilter){
												
												Intent mIntent = new Intent(mActivity, NotificationsFilter.class);
												startActivity(mIntent);
												return true;
											}
											else
												if (preference == mIconPackage){
													

													 // Reloads the packs on every tap, so packs installed
													 // since the last visit are listed.
													 loadIconPacks();
													 
													 ListAdapter adapter = new IconPackagesAdapter
															 (PreferencesTab.this,mIconPackages);


													AlertDialog.Builder ad = new AlertDialog.Builder(PreferencesTab.this);
													// A checked index of -1 means no row is preselected,
													// whatever pack is currently stored.
													ad.setSingleChoiceItems(adapter, -1,
															new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog, int which) {
															
															// All the work runs only when the chosen value
															// differs from the stored "Package_Icons" (default
															// ""). It resets the icon of every Application in
															// mAllObjectsList, rebuilds every folder widget and
															// refreshes the main tab's list and table views.
															// Picking slot 0 stores "DEFAULT ICONS"; picking the
															// current pack just closes the dialog.
															if (!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("Package_Icons", "").equals(mIconPackages[which].getValue())){
																PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("Package_Icons", mIconPackages[which].getValue()).commit();
																for (int i = 0; i < FoldersService.mAllObjectsList.size(); i++) {
																	if (FoldersService.mAllObjectsList.get(i) instanceof Application)
																		((Application)FoldersService.mAllObjectsList.get(i)).setIcon(getBaseContext(), getApplicationContext().getPackageManager());
																}
																String[] mFoldersNames = FoldersService.mFolders.keySet().toArray(new String[FoldersService.mFolders.size()]);
																for (int i = 0; i < mFoldersNames.length; i++) {
																	FoldersService.mFolders.get(mFoldersNames[i]).WidgetAppsIcons(mActivity);
																	FoldersService.mFolders.get(mFoldersNames[i]).RefreshWidget(mActivity);
																}
																
																((MainTabActivity) MainTabActivity.mActivity).mApplicationsListView.invalidateViews();
																((MainTabActivity) MainTabActivity.mActivity).mApplicationsTableView.notifyDataSetChanged();
																((MainTabActivity) MainTabActivity.mActivity).mApplicationsListView.onRefreshComplete();
																			
															}
															dialog.dismiss();

														}

													}
													);
													ad.show();

													return true;
												}
												else
													if (preference == mMessageBubbleIcon){
														
														// mPickerIconsIds must be set before the
														// ImageAdapter is created, because the adapter reads
														// this static field on every getCount and getView.
														// The two pickers share it, so the most recently
														// opened picker decides what both grids show.
														mPickerIconsIds = mMessageIconsIds;														
														Context mContext = mActivity;
														LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
														View layout = inflater.inflate(R.layout.folder_icon_layout,
																(ViewGroup) mActivity.findViewById(R.id.layout_root));
														final TextView text = (TextView)layout.findViewById(R.id.text1);
														text.setText("Bubble Notification");
														text.setFocusable(false);
														text.setTextColor(mActivity.getResources().getColor(android.R.color.black));
														// This view is shown as a busy indicator while the
														// folder widgets are rebuilt after a pick.
														final TextView progressBar = (TextView) layout.findViewById(R.id.progress_bar);
														final ImageView close = (ImageView) layout.findViewById(R.id.close);

														GridView gridview = (GridView)layout.findViewById(R.id.gridview);
														gridview.setAdapter(new ImageAdapter(mActivity));

														AlertDialog.Builder builder1 = new AlertDialog.Builder(
																mContext);
														builder1.setView(layout);
														final AlertDialog alertDialog = builder1.create();
														
														gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
															@Override
															public void onItemClick(AdapterView<?> parent, final View v,
																	int position, long id) {

																progressBar.setVisibility(View.VISIBLE);
																
																// Stores the drawable resource id taken from the
																// tapped grid position; for example, position 0
																// stores R.drawable.ic_chat_multiple. Every folder
																// widget is then rebuilt so it uses the new bubble.
																editor.putInt("Message_Bubble_Icon", mMessageIconsIds[position]);
																editor.commit();
																
																String[] mFoldersNames = FoldersService.mFolders.keySet().toArray(new String[FoldersService.mFolders.size()]);
																for (int i = 0; i < mFoldersNames.length; i++) {
																	FoldersService.mFolders.get(mFoldersNames[i]).WidgetAppsIcons(mActivity);
																	FoldersService.mFolders.get(mFoldersNames[i]).RefreshWidget(mActivity);
																}
																alertDialog.dismiss();

															}
														});
														
														// The close button gets a click animation and a red
														// tint. The dismiss is posted 400 ms later, so both
														// show before the dialog closes, and the tint is
														// cleared at that point.
														close.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(final View v) {
																v.startAnimation(AnimationUtils.loadAnimation(mActivity, 
																		R.anim.image_click));
																((ImageView) v).setColorFilter(Color.parseColor("#a53138"), PorterDuff.Mode.SRC_ATOP);
																final Handler mHandler = new Handler();
																
																mHandler.postDelayed(new Runnable () {  
																	public void run() {
																		((ImageView) v).setColorFilter(null);
																		alertDialog.dismiss(); 
																	}
																}, 400); 

															}
														});

														alertDialog.show();
														
														
														

														return true;
													}
													else
														if (preference == mTotalAppsBubble){
															
															// Same picker layout as the message bubble branch,
															// but backed by mTotalAppsIds, with the chosen id
															// stored under "Total_Bubble_Icon".
															mPickerIconsIds = mTotalAppsIds;														
															Context mContext = mActivity;
															LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
															View layout = inflater.inflate(R.layout.folder_icon_layout,
																	(ViewGroup) mActivity.findViewById(R.id.layout_root));
															final TextView text = (TextView)layout.findViewById(R.id.text1);
															text.setText("Total Apps Background");
															text.setFocusable(false);
															text.setTextColor(mActivity.getResources().getColor(android.R.color.black));
															final TextView progressBar = (TextView) layout.findViewById(R.id.progress_bar);
															final ImageView close = (ImageView) layout.findViewById(R.id.close);

															GridView gridview = (GridView)layout.findViewById(R.id.gridview);
															gridview.setAdapter(new ImageAdapter(mActivity));

															AlertDialog.Builder builder1 = new AlertDialog.Builder(
																	mContext);
															builder1.setView(layout);
															final AlertDialog alertDialog = builder1.create();
															
															gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
																@Override
																public void onItemClick(AdapterView<?> parent, final View v,
																		int position, long id) {

																	progressBar.setVisibility(View.VISIBLE);
															
																	// The position indexes mTotalAppsIds, which is also
																	// what the grid displays, because mPickerIconsIds
																	// was pointed at it above.
																	editor.putInt("Total_Bubble_Icon", mTotalAppsIds[position]);
																	editor.commit();
																	
																	String[] mFoldersNames = FoldersService.mFolders.keySet().toArray(new String[FoldersService.mFolders.size()]);
																	for (int i = 0; i < mFoldersNames.length; i++) {
																		FoldersService.mFolders.get(mFoldersNames[i]).WidgetAppsIcons(mActivity);
																		FoldersService.mFolders.get(mFoldersNames[i]).RefreshWidget(mActivity);
																	}
																	alertDialog.dismiss();

																}
															});
															
															close.setOnClickListener(new View.OnClickListener() {
																
																@Override
																public void onClick(final View v) {
																	v.startAnimation(AnimationUtils.loadAnimation(mActivity, 
																			R.anim.image_click));
																	((ImageView) v).setColorFilter(Color.parseColor("#a53138"), PorterDuff.Mode.SRC_ATOP);
																	final Handler mHandler = new Handler();
																	
																	mHandler.postDelayed(new Runnable () {  
																		public void run() {
																			((ImageView) v).setColorFilter(null);
																			alertDialog.dismiss(); 
																		}
																	}, 400); 

																}
															});

															alertDialog.show();
															
															
															

															return true;
														}
														else
															if (preference == mBackup){
																
																AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
																// The backup folder sits at the root of external
																// storage and is created on first use.
																final File  mBackupDirectory = new File (Environment.getExternalStorageDirectory()+"/Suite Organizer Backup");
																if(!mBackupDirectory.exists())
																{
																	mBackupDirectory.mkdir();
																}
																// Two copy pairs are used: the app's
																// AllApplications.xml in internal files pairs with
																// the list backup, and the default SharedPreferences
																// XML under shared_prefs pairs with the preferences
																// backup.
																final File mBackupAllObjects = new File (mBackupDirectory+"/suite_folder_organizer_list.backup");
																final File mFileAllObjects = new File (mActivity.getFilesDir() + "/AllApplications.xml");
																final File mBackupPreferences = new File (mBackupDirectory+"/suite_folder_organizer_preferences.backup");
																final File prefsdir = new File(getApplicationInfo().dataDir, "shared_prefs");
																final File mFilePreferences = new File (prefsdir+"/com.dratanex.suite.apps.organizer_preferences.xml");

																final CharSequence[] choiceList = {"Backup","Restore"};
																final CharSequence[] choiceList2 = {"Backup"};

																CharSequence[] main = choiceList2;

																// Restore is offered only when both backup files
																// exist; otherwise the list holds just "Backup", so
																// choice 1 cannot occur.
																if (mBackupAllObjects.exists() && mBackupPreferences.exists()){
																	main = choiceList;
																	Toast.makeText(mActivity, "Before Restoring Remove all Suite Folder Organizer Widgets", Toast.LENGTH_LONG).show();
																}

																builder1.setItems(main, new DialogInterface.OnClickListener() {

																	public void onClick(DialogInterface dialog, int choice) {

																		// Backup copies each file in 1024-byte chunks until
																		// read returns no more bytes. The two copies are
																		// independent: if the preferences copy throws, the
																		// list backup already written stays, and only
																		// "Backup Error" is shown.
																		if (choice == 0){
																			try 
																			{
																				InputStream mFileAllObjectsIN = new FileInputStream(mFileAllObjects);
																				OutputStream mBackupAllObjectsOUT = new FileOutputStream(mBackupAllObjects);
																				byte[] buf = new byte[1024];
																				int len;
																				while ((len = mFileAllObjectsIN.read(buf)) > 0){
																					mBackupAllObjectsOUT.write(buf, 0, len);
																				}
																				mFileAllObjectsIN.close();
																				mBackupAllObjectsOUT.close();

																				InputStream mFilePreferencesIN = new FileInputStream(mFilePreferences);
																				OutputStream mBackupPreferencesOUT = new FileOutputStream(mBackupPreferences);
																				byte[] buf2 = new byte[1024];
																				int len2;
																				while ((len2 = mFilePreferencesIN.read(buf2)) > 0){
																					mBackupPreferencesOUT.write(buf2, 0, len2);
																				}
																				mFilePreferencesIN.close();
																				mBackupPreferencesOUT.close();
																				Toast.makeText(mActivity, "Backup saved to SDCARD", Toast.LENGTH_LONG).show();
																			} 
																			catch (IOException e) 
																			{
																				Toast.makeText(mActivity, "Backup Error", Toast.LENGTH_LONG).show();
																			}
																		}
																		else
																			if (choice == 1){
																				// Restore overwrites the live list file and then the
																				// preferences XML from the backups. An IOException
																				// part-way through leaves whatever was already
																				// copied.
																				try 
																				{
																					InputStream mBackupAllObjectsIN = new FileInputStream(mBackupAllObjects);
																					OutputStream mFileAllObjectsOUT = new FileOutputStream(mFileAllObjects);
																					byte[] buf = new byte[1024];
																					int len;
																					while ((len = mBackupAllObjectsIN.read(buf)) > 0){
																						mFileAllObjectsOUT.write(buf, 0, len);
																					}
																					mBackupAllObjectsIN.close();
																					mFileAllObjectsOUT.close();

																					InputStream mBackupPreferencesIN = new FileInputStream(mBackupPreferences);
																					OutputStream mFilePreferencesOUT = new FileOutputStream(mFilePreferences);
																					byte[] buf2 = new byte[1024];
																					int len2;
																					while ((len2 = mBackupPreferencesIN.read(buf2)) > 0){
																						mFilePreferencesOUT.write(buf2, 0, len2);
																					}
																					mBackupPreferencesIN.close();
																					mFilePreferencesOUT.close();
																					Toast.makeText(mActivity, "Restore finished...please wait restarting", Toast.LENGTH_LONG).show();
																					
																					// After the files are replaced, the service is
																					// stopped and the launcher intent is started in a
																					// new cleared task. System.exit(0) then ends the
																					// process, so preferences and lists cached in memory
																					// are dropped and reloaded from the restored files.
																					stopService(new Intent(mActivity, FoldersService.class));
																					Intent startActivity = getBaseContext().getPackageManager()
																							.getLaunchIntentForPackage(
																									getBaseContext().getPackageName());
																					startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
																							| Intent.FLAG_ACTIVITY_NEW_TASK);
																					startActivity(startActivity);
																					System.exit(0);
																				}  
																				catch (IOException e){
																					Toast.makeText(mActivity, "Restore Error", Toast.LENGTH_LONG).show();
																				}
																			}

																	}
																});

																AlertDialog alert = builder1.create();
																alert.show();	
																
																
																
																return true;
															}

			// Returning false for an unmatched preference lets the framework's default click
			// handling proceed.
			return false;
	}

	
	/**
	 * Shows the about layout in a dialog titled with the app name, with its credits text in holo
	 * blue.
	 */
	protected void showAbout() {     
		LayoutInflater inflater = getLayoutInflater();
		View abt = inflater.inflate(R.layout.about, null, false);
		TextView tv = (TextView)abt.findViewById(R.id.about_credits);
		tv.setTextColor(mActivity.getResources().getColor(android.R.color.holo_blue_light));
		
		AlertDialog.Builder alrt_box = new AlertDialog.Builder(this);
		alrt_box.setIcon(R.drawable.ic_info);
		alrt_box.setTitle(R.string.app_name);
		alrt_box.setView(abt);
		alrt_box.create();
		alrt_box.show();
	}
	
	/**
	 * Returns the installed versionName, or "" after logging if the package lookup fails.
	 */
	private String getSWVersion() {
		String version = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo
					(getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(getClass().getSimpleName(), "Name not found", e);
		}
		return version;
	}
	
	
	/**
	 * The stored value "-0000" marks that no PIN has been set yet. The OK action sits in the
	 * negative-button slot and Cancel in the positive slot. With no PIN, OK stores the four digits
	 * as the PIN and commits the toggled checkbox. With a PIN, OK commits the toggle only if the
	 * entry matches; otherwise an error dialog offers cancel or retry.
	 */
	public void showDialog() {
		LayoutInflater li = LayoutInflater.from(mActivity);
		View promptsView = li.inflate(R.layout.preferences_pin_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

		alertDialogBuilder.setView(promptsView);

		final EditText userInput = (EditText) promptsView
				.findViewById(R.id.Family_Filter_Pass);
		// Numeric input type brings up a digits keyboard; the length check below is what actually
		// enforces four characters.
		userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

		// The title switches between set-password and lock-password depending on whether a PIN
		// exists.
		alertDialogBuilder
		.setTitle(settings.getString("lock_pin", "-0000")
				.equals("-0000") ? getString(R.string.set_password)
						: getString(R.string.lock_password))
						.setMessage(settings.getString("lock_pin", "-0000")
								.equals("-0000") ? getString(R.string.set_password_message)
										: getString(R.string.set_password_message))
										.setCancelable(false)
										.setNegativeButton(getString(android.R.string.ok),
												new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Exactly four characters are needed; any other length
										// falls through to the revert branch at the end.
										if (userInput.getText().toString().length() == 4) {
											if (settings.getString("lock_pin", "-0000")
													.equals("-0000")) {
												if (!userInput.getText().toString().equals(""))
													editor.putString("lock_pin", userInput
															.getText().toString());
												else
													editor.putString("lock_pin", "-0000");


												mLock_pref = mLockCheckBox.isChecked();
												editor.putBoolean(LOCK_PREF,
														mLock_pref);
												editor.commit();
												
											} else if (userInput
													.getText()
													.toString()
													.equals(settings
															.getString("lock_pin",
																	"-0000"))) {

												// The entry matches the stored PIN, so the toggled
												// state is accepted and saved.
												mLock_pref = mLockCheckBox.isChecked();
												editor.putBoolean(LOCK_PREF,
														mLock_pref);

												editor.commit();

											} else {
												
												AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
												builder.setTitle(getString(R.string.error_title));
												builder.setMessage(getString(R.string.error_message)+" \n \n"+getString(R.string.error_message2));
												// Cancel puts the checkbox back to the saved lock state.
												builder.setCancelable(false);
												builder.setPositiveButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int Id) {
														mLockCheckBox.setChecked(settings.getBoolean(LOCK_PREF, false));
													}
												});
												builder.setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, final int Id) {
														
														// Retry reopens this same dialog, which re-reads the
														// stored PIN.
														showDialog();
														
													}
												});
												AlertDialog alert = builder.create();
												alert.show();
											}
										} else {

											// Reverts the click by saving and showing the opposite
											// of the toggled state. For example, if a user with
											// PIN 1234 unchecks the lock and types "12", the lock
											// stays true and the checkbox is re-checked.
											mLock_pref = !mLockCheckBox.isChecked();
											editor.putBoolean(LOCK_PREF,
													mLock_pref);
											editor.commit();
											mLockCheckBox.setChecked(mLock_pref);
											Toast.makeText(mActivity,
													"Pin must have 4 numbers", Toast.LENGTH_LONG).show();
										}

									}
								})
								.setPositiveButton(getString(android.R.string.cancel),
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Cancel reverts the same way as a wrong-length entry, so
										// the lock state is unchanged.
										mLock_pref = !mLockCheckBox.isChecked();
										editor.putBoolean(LOCK_PREF,
												mLock_pref);
										editor.commit();

										mLockCheckBox.setChecked(mLock_pref);
										dialog.dismiss();

									}
								});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();

	}
	
	
	/**
	 * Replaces FoldersService.mIconPackManager with a freshly scanned map. The array gets one more
	 * slot than the map has entries: slot 0 holds the built-in default, and map entry i goes to
	 * slot i + 1. A package whose info or icon lookup throws NameNotFoundException is skipped
	 * through continue.
	 */
	private void loadIconPacks() {

		FoldersService.mIconPackManager = new IconPackManager(
				getBaseContext()).getAvailableIconPacks(true);

		mIconPackages = new IconPackages[1
		                                 + FoldersService.mIconPackManager.size()];
		String[] mNamesList = FoldersService.mIconPackManager.keySet()
				.toArray(new String[FoldersService.mIconPackManager.size()]);

		// The default entry's stored value is the literal "DEFAULT ICONS", the same string the
		// selection handler writes to "Package_Icons".
		mIconPackages[0] = new IconPackages("DEFAULT ICONS", getResources()
				.getDrawable(R.drawable.ic_launcher), "DEFAULT ICONS");
		
		PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo ai;

		for (int i = 0; i < mNamesList.length; i++) {

			try {
				ai = pm.getApplicationInfo(mNamesList[i],
						0);
			} catch (final PackageManager.NameNotFoundException e) {
				continue;
			}
			Drawable package_icon;

			try {
				package_icon = getPackageManager().getApplicationIcon(
						mNamesList[i]);
			} catch (final PackageManager.NameNotFoundException e) {
				continue;
			}
			
			
			final String applicationName = (String) (ai != null ? pm
					.getApplicationLabel(ai) : "(unknown)");

			mIconPackages[i + 1] = new IconPackages(applicationName,
					package_icon, mNamesList[i]);

		}
	}
	
	/**
	 * A row of the icon-pack list: a display label, the pack's app icon, and the value written to
	 * "Package_Icons", which is the package name or "DEFAULT ICONS".
	 */
	class IconPackages {

		public IconPackages(String name, Drawable img, String Value) {
			mPackageName = name;
			mPackageIcon = img;
			mValue = Value;
		}

		public String getName() {
			return mPackageName;
		}

		public Drawable getImg() {
			return mPackageIcon;
		}
		
		public String getValue(){
			return mValue;
		}

		private String mPackageName;
		private String mValue;
		private Drawable mPackageIcon;
	
		}
	

	/**
	 * Uses the view-holder pattern: a recycled row keeps its ViewHolder in its tag, so
	 * findViewById runs only when a row is first inflated.
	 */
	static class IconPackagesAdapter extends ArrayAdapter {
		private static final int RESOURCE = R.layout.packages_row;
		private LayoutInflater inflater;

		public IconPackagesAdapter(Context context,
				IconPackages[] objects) {
			super(context, RESOURCE, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(RESOURCE, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row's name and icon are read from the IconPackages object at that position.
			holder.name.setText(((IconPackages) getItem(position)).getName());
			holder.icon.setImageDrawable(((IconPackages) getItem(position))
					.getImg());
			return convertView;
		}

		static class ViewHolder {
			TextView name;
			ImageView icon;
		}

	}
	
	/**
	 * Serves the icon-picker grids from the static mPickerIconsIds, so the grid's contents depend
	 * on which picker last set that field.
	 */
	public class ImageAdapter extends BaseAdapter 
	{
		private Context mContext;

		public ImageAdapter(Activity mActivity) 
		{
			mContext = mActivity;
		}

		public int getCount() {
			return mPickerIconsIds.length;
		}

		/**
		 * Return placeholders; the shown click handlers use only the position to index the id
		 * arrays.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {  // if it's not recycled, initialize some attributes
				imageView = new ImageView(mContext);
				// Each new cell is a square of REQUIRED_SIZE pixels; a recycled ImageView keeps
				// its size and only gets a new image.
				imageView.setLayoutParams(new AbsListView.LayoutParams(REQUIRED_SIZE, REQUIRED_SIZE));
			} else {
				imageView = (ImageView) convertView;
			}
			
			imageView.setImageResource(mPickerIconsIds[position]);
			return imageView;
		}
	}
	
	/**
	 * The eleven message-bubble choices; grid positions 0 to 10 map directly to these entries.
	 */
	static Integer[] mMessageIconsIds = {
		R.drawable.ic_chat_multiple, 
		R.drawable.ic_chat1,
		R.drawable.ic_chat2,
		R.drawable.ic_chat3,
		R.drawable.ic_chat4,
		R.drawable.ic_chat5,
		R.drawable.ic_chat6,
		R.drawable.ic_chat7,
		R.drawable.ic_chat8,
		R.drawable.ic_chat9,
		R.drawable.ic_chat10,

	};
	
	/**
	 * The five total-apps background choices, indexed by grid position in the same way.
	 */
	static Integer[] mTotalAppsIds = {
		R.drawable.ic_bubble, 
		R.drawable.ic_bubble_2, 
		R.drawable.ic_bubble_3, 
		R.drawable.ic_bubble_4, 
		R.drawable.ic_bubble_5, 

	};
	/**
	 * Stays null until a picker branch assigns it, which in the shown code always happens before
	 * an ImageAdapter is created.
	 */
	static Integer[] mPickerIconsIds;
	

}
