/*
 * Lets the user choose which applications, bookmarks and contacts belong to one folder, shown as a
 * checkable grid over the shared FoldersService.mAllObjectsList. onCreate finds the target folder
 * either from a widget's stored preference or from a "Folder" extra, sorts the shared list by name
 * and attaches ChooseItemsAdapter. The filter buttons rebuild mHiddenItems, the ascending indexes
 * of entries of other types, which the adapter skips when it maps visible positions to list
 * indexes. Ticking a checkbox moves an item into or out of the folder at once and sets mChanges.
 * Select then saves the list in the background and, after a short delay, refreshes the main tab
 * lists and the drag-and-drop grid before closing.
 */
package com.dratanex.suite.apps.organizer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.gridview.GridViewAdapter;
import com.dratanex.suite.apps.organizer.gridview.GridViewDragNDrop;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseAppsGrid extends Activity {
	/**
	 * Folder that every checkbox is compared against; stays empty when the intent carries no
	 * extras.
	 */
	private String KEY_FOLDER = "";
	/**
	 * Widget id read from the intent, or 0 when the extra is missing.
	 */
	private int KEY_WIDGET = 0;
	public Activity mActivity = null;
	GridView mGridView;
	private ChooseItemsAdapter mGridViewAdapter;
	private CircularProgressBar spinner;
	boolean mWidget = false;
	/**
	 * Indexes into FoldersService.mAllObjectsList that are left out of the grid, always added in
	 * ascending order, which getItem relies on.
	 */
	public List<Integer> mHiddenItems = new ArrayList<Integer>();
	public SharedPreferences settings;
	/**
	 * Set by any checkbox click; decides whether Select saves before closing.
	 */
	boolean mChanges = false;
	RelativeLayout progressBarView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.choose_apps_layout);
		spinner = (CircularProgressBar) findViewById(R.id.progressBar1);
		progressBarView = (RelativeLayout) findViewById(R.id.progressBarView);
		progressBarView.setVisibility(View.INVISIBLE);
		mActivity = this;
		// Preferences
		settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// Folder
		Bundle extras = getIntent().getExtras();
		// Set items
		mGridView = (GridView) findViewById(R.id.AppsGrid);
		if (extras != null) {
			KEY_WIDGET = getIntent().getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			// A missing extra yields 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so
			// only a real widget id takes this branch.
			if (KEY_WIDGET != AppWidgetManager.INVALID_APPWIDGET_ID) {
				mWidget = true;
				// The folder is stored per widget under "<widgetId>_FolderID", for example
				// "12_FolderID"; "New Folder" is used when nothing is saved.
				KEY_FOLDER = settings.getString(
						getIntent().getIntExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
								+ "_FolderID", "New Folder");
				if (FoldersService.mAllObjectsList != null) {
					// Sorts the shared list in place, so every other holder of it sees the new
					// order; the hidden indexes are built later, so they match this order.
					Collections.sort(FoldersService.mAllObjectsList,
							new Comparator<Object>() {
								public int compare(Object obj1, Object obj2) {
									String Item1 = "";
									String Item2 = "";
									if (obj1 instanceof Application)
										Item1 = ((Application) obj1).mName;
									else if (obj1 instanceof Bookmark)
										Item1 = ((Bookmark) obj1).mName;
									else if (obj1 instanceof Contact)
										Item1 = ((Contact) obj1).mName;
									if (obj2 instanceof Application)
										Item2 = ((Application) obj2).mName;
									else if (obj2 instanceof Bookmark)
										Item2 = ((Bookmark) obj2).mName;
									else if (obj2 instanceof Contact)
										Item2 = ((Contact) obj2).mName;
									// Case-insensitive order by name; an object of any other type
									// compares as an empty name and so sorts before named ones.
									return Item1.compareToIgnoreCase(Item2);
								}
							});
					mGridViewAdapter = new ChooseItemsAdapter();
				}
			} else {
				mWidget = false;
				KEY_FOLDER = extras.getString("Folder", "");
				// Unlike the widget path, this path also needs the main tab activity to exist;
				// otherwise no adapter is created.
				if (MainTabActivity.mActivity != null && FoldersService.mAllObjectsList != null) {
					Collections.sort(FoldersService.mAllObjectsList,
							new Comparator<Object>() {
								public int compare(Object obj1, Object obj2) {
									String Item1 = "";
									String Item2 = "";
									if (obj1 instanceof Application)
										Item1 = ((Application) obj1).mName;
									else if (obj1 instanceof Bookmark)
										Item1 = ((Bookmark) obj1).mName;
									else if (obj1 instanceof Contact)
										Item1 = ((Contact) obj1).mName;
									if (obj2 instanceof Application)
										Item2 = ((Application) obj2).mName;
									else if (obj2 instanceof Bookmark)
										Item2 = ((Bookmark) obj2).mName;
									else if (obj2 instanceof Contact)
										Item2 = ((Contact) obj2).mName;
									return Item1.compareToIgnoreCase(Item2);
								}
							});
					mGridViewAdapter = new ChooseItemsAdapter();
				}
			}
		}
		// A null adapter here leaves the grid empty.
		mGridView.setAdapter(mGridViewAdapter);
		// Button Select: saves changes (if any) and closes
		final Button selectBtn = (Button) findViewById(R.id.selectBtn);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!mChanges) 
					finish();
				else {
					// Persists the whole shared list, including the folder changes made by the
					// checkboxes.
					new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
					Handler mHandler = new Handler();
					// Waits 300 ms on the main thread before refreshing the other screens.
					mHandler.postDelayed(new Runnable() { 
					    public void run() {
					    	Thread task = new Thread(){
								@Override
								public void run() {
									// View updates are posted back to the UI thread because this
									// Thread must not touch views.
									runOnUiThread(new Runnable() {
										@SuppressLint("NewApi")
										@Override
										public void run() {
											spinner.setProgress(100);
											spinner.setTitle("100%");
											//State has changed.
											if(MainTabActivity.mActivity != null) {
												// Each view is checked for null because the main tab
												// may not have built it yet.
												if (((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView != null) 
													((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView.notifyDataSetChanged();
												if (((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView != null) {
													((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.invalidateViews();
													((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView.notifyDataSetChanged();
													((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.onRefreshComplete();
												}
											}
											if(GridViewDragNDrop.mGridViewAdapter != null) {
												GridViewDragNDrop.mGridViewAdapter.notifyDataSetChanged();
												// A new adapter over the folder's current object
												// list replaces the old one. It reads
												// "layout_widget" (default 5) and the text colour as
												// an ARGB string, and it carries over the old
												// adapter's mFacebookIcon.
												GridViewDragNDrop.mGridViewAdapter = new GridViewAdapter(GridViewDragNDrop.mActivity, FoldersService.mFolders.get(KEY_FOLDER).getObjectList(),
														settings.getInt("layout_widget",5), ChooseAppsGrid.convertToARGB(settings.getInt("widget_content_text_color",Color.WHITE)), settings, ((GridViewDragNDrop)GridViewDragNDrop.mActivity).mWidget, GridViewDragNDrop.mGridViewAdapter.mFacebookIcon);
												GridViewDragNDrop.gridView.setAdapter(GridViewDragNDrop.mGridViewAdapter);
											}
										}
									});
									finish();
								}
							};
							task.start();
					    } 
					}, 300 );
				}
			}
		});
		// Without an adapter the grid stays empty and the filter buttons get no listener.
		if (mGridViewAdapter == null)
			return;
		// Button Applications
		Button mApplicationsButton = (Button) findViewById(R.id.applications_button);
		mApplicationsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows only applications: every index whose object is not an Application is
				// hidden.
				mHiddenItems = new ArrayList<Integer>();
				if (mHiddenItems.isEmpty())
					mHiddenItems.clear();
				for (int i = 0; i < FoldersService.mAllObjectsList.size(); i++)
					if (!(FoldersService.mAllObjectsList.get(i) instanceof Application))
						mHiddenItems.add(i);
				mGridViewAdapter.notifyDataSetChanged();
			}
		});
		// Button Contacts
		Button mContactsButton = (Button) findViewById(R.id.contacts_button);
		mContactsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows only contacts by hiding every index whose object is not a Contact.
				mHiddenItems = new ArrayList<Integer>();
				if (mHiddenItems.isEmpty())
					mHiddenItems.clear();
				for (int i = 0; i < FoldersService.mAllObjectsList.size(); i++)
					if (!(FoldersService.mAllObjectsList.get(i) instanceof Contact))
						mHiddenItems.add(i);
				mGridViewAdapter.notifyDataSetChanged();
			}
		});
		// Button Bookmarks
		Button mBookmarksButton = (Button) findViewById(R.id.bookmarks_button);
		mBookmarksButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows only bookmarks by hiding every index whose object is not a Bookmark.
				mHiddenItems = new ArrayList<Integer>();
				if (mHiddenItems.isEmpty())
					mHiddenItems.clear();
				for (int i = 0; i < FoldersService.mAllObjectsList.size(); i++)
					if (!(FoldersService.mAllObjectsList.get(i) instanceof Bookmark))
						mHiddenItems.add(i);
				mGridViewAdapter.notifyDataSetChanged();
			}
		});
		// The grid starts on the applications filter, the same as pressing the Applications
		// button.
		mHiddenItems = new ArrayList<Integer>();
		if (mHiddenItems.isEmpty())
			mHiddenItems.clear();
		for (int i = 0; i < FoldersService.mAllObjectsList.size(); i++)
			if (!(FoldersService.mAllObjectsList.get(i) instanceof Application))
				mHiddenItems.add(i);
		mGridViewAdapter.notifyDataSetChanged();
	}
	/**
	 * Caches the three child views of one row so that recycled rows skip repeated findViewById
	 * lookups.
	 */
	class ViewHolder {
		CheckBox checkbox;
		ImageView imageview;
		TextView name;

		void build(Application mObject, int position) {
			imageview.setImageBitmap(mObject.getIcon());
			name.setText(mObject.mName);
			// Ticked only when the item already belongs to the folder being edited.
			checkbox.setChecked(mObject.mFolder.equals(KEY_FOLDER));
		}

		void build(Bookmark mObject, int position) {
			imageview.setImageBitmap(mObject.mIcon);
			name.setText(mObject.mName);
			checkbox.setChecked(mObject.mFolder.equals(KEY_FOLDER));
		}

		void build(Contact mObject, int position) {
			imageview.setImageBitmap(mObject.getIcon());
			name.setText(mObject.mName);
			checkbox.setChecked(mObject.mFolder.equals(KEY_FOLDER));
		}
	}
	public class ChooseItemsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ChooseItemsAdapter() {
			super();
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Visible count; for example, 10 objects with 4 hidden gives 6.
			return (FoldersService.mAllObjectsList.size() - mHiddenItems.size());
		}

		@Override
		public Object getItem(int position) {
			// Skip over hidden indexes to map the visible position to the full list
			for(int hiddenIndex: mHiddenItems) {
				// This works only because mHiddenItems is ascending. With hidden [0, 2], position
				// 1 becomes 2 after index 0 and then 3 after index 2, so the second visible item
				// is list index 3.
				if (hiddenIndex <= position)
					position++;
			}
			return FoldersService.mAllObjectsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the visible position, not the index in the full list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.choose_apps_item, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.icon);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
				holder.name = (TextView) convertView.findViewById(R.id.item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is stored as the checkbox id so the click listener can map a click back
			// to its item; the listener is replaced on every bind because a recycled row changes
			// position.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			holder.name.setId(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mChanges = true;
					CheckBox cb = (CheckBox) view;
					int checkBoxId = cb.getId();
					if (getItem(checkBoxId) instanceof Application) {
						Application mApplication = (Application) getItem(checkBoxId);
						// Toggles membership: an item already in KEY_FOLDER gets an empty folder,
						// and any other item, including one in a different folder, moves to
						// KEY_FOLDER.
						mApplication
								.setFolder(
										mApplication.mFolder
												.equals(KEY_FOLDER) ? ""
												: KEY_FOLDER, mActivity);
						// Re-reads the folder after setFolder so the check mark matches the stored
						// value.
						cb.setChecked(mApplication.mFolder.equals(KEY_FOLDER));
					} else if (getItem(checkBoxId) instanceof Bookmark) {
						Bookmark mBookmark = (Bookmark) getItem(checkBoxId);
						mBookmark
								.setFolder(
										mBookmark.mFolder
												.equals(KEY_FOLDER) ? ""
												: KEY_FOLDER, mActivity);
						cb.setChecked(mBookmark.mFolder.equals(KEY_FOLDER));
					} else if (getItem(checkBoxId) instanceof Contact) {
						Contact mContact = (Contact) getItem(checkBoxId);
						mContact.setFolder(mContact.mFolder.equals(KEY_FOLDER) ? ""
								: KEY_FOLDER, mActivity);
						cb.setChecked(mContact.mFolder.equals(KEY_FOLDER));
					}
				}
			});
			// An object of any other type leaves the recycled row's old contents in place.
			if (getItem(position) instanceof Application)
				holder.build((Application) getItem(position), position);
			else if (getItem(position) instanceof Bookmark)
				holder.build((Bookmark) getItem(position), position);
			else if (getItem(position) instanceof Contact)
				holder.build((Contact) getItem(position), position);
			return convertView;
		}
	}
	/**
	 * Formats a colour as "#AARRGGBB" in lowercase hex, so Color.WHITE gives "#ffffffff". The
	 * value 0, which is fully transparent black, is replaced by half-transparent black,
	 * "#80000000".
	 */
	public static String convertToARGB (int color){
	    String answer = "";
	    String alpha = "";
	    String red = "";
	    String green = "";
	    String blue = "";

	    if (color==0){
	        answer = "#80000000";
	    }
	        else {

	    alpha = Integer.toHexString(Color.alpha(color));
	    red = Integer.toHexString(Color.red(color));
	    green = Integer.toHexString(Color.green(color));
	    blue = Integer.toHexString(Color.blue(color));

	    // toHexString drops leading zeros, so a channel of 10 gives "a" and is padded to "0a" to
	    // keep two digits.
	    if (alpha.length() == 1){
	        alpha = "0" + alpha;
	    }

	    if (red.length() == 1){
	        red = "0" + red;
	    }

	    if (green.length() == 1){
	        green = "0" + green;
	    }

	    if (blue.length() == 1){
	        blue = "0" + blue;
	    }

	    answer = "#" + alpha + red + green + blue;
	        }

	    return answer;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
