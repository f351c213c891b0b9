/*
 * Shows every application known to FoldersService in a grid with a checkbox per app, so the user
 * can choose which apps may send notifications. The checkbox states are copied into a local array
 * when the screen is created and changed only by the grid's click handler. Pressing the select
 * button writes back only the entries that differ, drives a progress spinner, saves through
 * SaveDataAsync when anything changed, refreshes the main tab's lists and closes the screen.
 */
package com.dratanex.suite.apps.organizer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.services.FoldersService;

public class NotificationsFilter extends Activity {
	GridView imagegrid;
	private CircularProgressBar spinner;
	/**
	 * One flag per entry of FoldersService.mApplications, same index order, holding the pending
	 * choice until the select button is pressed.
	 */
	private boolean[] thumbnailsselection = null;
	RelativeLayout progressBarView;
	private ImageAdapter imageAdapter;
	public Activity mActivity = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		setContentView(R.layout.choose_apps_layout);
		spinner = (CircularProgressBar) findViewById(R.id.progressBar1);
		progressBarView = (RelativeLayout)findViewById(R.id.progressBarView);
		progressBarView.setVisibility(View.INVISIBLE);

		mActivity = this;

		imagegrid = (GridView) findViewById(R.id.AppsGrid);

		// The array is sized once here, so its indexes match the application list as it stands at
		// creation.
		thumbnailsselection = new boolean[FoldersService.mApplications.size()];

		for (int i = 0; i < FoldersService.mApplications.size(); i++) {
			thumbnailsselection[i] = FoldersService.mApplications.get(i).mAllowNotification;
		}
		imageAdapter = new ImageAdapter();
		imagegrid.setAdapter(imageAdapter);
		
		Button selectBtn = (Button) findViewById(R.id.selectBtn);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stays false when no entry differs, which closes the screen without saving or
				// refreshing.
				boolean mChanges = false;

				// onClick already runs on the UI thread, so runOnUiThread runs this at once,
				// before the loop below.
				runOnUiThread(new Runnable() {
					public void run() {
						spinner.setMax(100);
						progressBarView.setVisibility(View.VISIBLE);
					}
				});

				final int len = thumbnailsselection.length;
				// Progress starts at 100/len and rises by one per application, capped at 80. With
				// 20 applications it starts at 5 and ends at 25. The last 20 percent is kept for
				// the save step. An empty list starts at 100.
				long mProgress = 100/Math.max(len, 1);
				for (int i = 0; i < len; i++) {
					mProgress += 1;
					if (thumbnailsselection[i]) {
						// Only entries whose stored flag differs are written, so pressing select
						// with nothing changed touches no application.
						if(!FoldersService.mApplications.get(i).mAllowNotification) {
							mChanges = true;
							FoldersService.mApplications.get(i).setAllow_Notification(true, mActivity);
							spinner.setSubTitle(FoldersService.mApplications.get(i).mName);
						}
					} else {
						if(FoldersService.mApplications.get(i).mAllowNotification) {
							mChanges = true;
							FoldersService.mApplications.get(i).setAllow_Notification(false, mActivity);
							spinner.setSubTitle(FoldersService.mApplications.get(i).mName);
						}
					}
					spinner.setProgress((int)mProgress > 80 ?80 :(int)mProgress);
					// The title repeats the 80 cap, so it reads at most "80%" until the save step
					// sets 100.
					spinner.setTitle((spinner.getProgress()>80? 80:spinner.getProgress()) + "%");
				}

				if(!mChanges) {
					finish();
				} else {
					// The whole object list is handed to the async saver, not only the changed
					// applications.
					new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
					Handler mHandler = new Handler();
					// After a 300 ms delay a worker thread posts the final 100% state and the main
					// tab refresh to the UI thread, then closes this screen.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							Thread task = new Thread() {
								public void run() {
									runOnUiThread(new Runnable() {
										public void run() {
											spinner.setProgress(100);
											spinner.setTitle("100%");
											
											// The main tab may be gone, so each of its views is
											// null-checked before it is refreshed.
											if (MainTabActivity.mActivity != null) {
												if(((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView != null)
													((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView.notifyDataSetChanged();
												if(((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView != null) {
													((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.invalidateViews();
													((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView.notifyDataSetChanged();
													((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.onRefreshComplete();
												}
											}

										}
									});
									finish();
								}
							};
							task.start();
						}
					}, 300);
				}
			}
		});
	}

	/**
	 * Builds a "#AARRGGBB" string, padding each channel to two lowercase hex digits. For example
	 * 0xFF0A0B0C gives "ff", "a", "b", "c", padded to "#ff0a0b0c". Zero, which would otherwise
	 * give "#00000000", maps to the fixed string below.
	 */
	public static String convertToARGB(int color) {
		String argb;
		if (color == 0) {
			argb = "#80000000";
		} else {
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

			argb = "#" + alpha + red + green + blue;
		}

		return argb;
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Binds one grid cell per application, reading names and icons live from
	 * FoldersService.mApplications and check states from the selection array.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImageAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return FoldersService.mApplications.size();
		}

		/**
		 * Returns the position itself, not the application object.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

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

			// Each child's view id is reset to the row position on every bind, including recycled
			// cells, so the click listener can read the row index back from the checkbox.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			holder.name.setId(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					// The new state is taken from the array, not from the checkbox, and the
					// checkbox is then set to match it.
					if (thumbnailsselection[id]) {
						cb.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						cb.setChecked(true);
						thumbnailsselection[id] = true;
					}
				}
			});
			holder.imageview.setImageBitmap(FoldersService.mApplications.get(position).getIcon());
			holder.name.setText(FoldersService.mApplications.get(position).mName);
			// Setting the check state from the array on every bind keeps recycled cells from
			// showing another row's choice.
			holder.checkbox.setChecked(thumbnailsselection[position]);
			holder.id = position;
			return convertView;
		}
	}

	/**
	 * Caches the child views of one cell so recycled cells skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
		TextView name;
		int id;
	}
}
