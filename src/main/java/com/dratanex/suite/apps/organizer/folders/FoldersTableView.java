/*
 * Shows every folder held in FoldersService as a grid row and turns taps on a row's controls into
 * folder changes. Rows are indexed through the FoldersService.mKeys snapshot, which the
 * constructor rebuilds from the folder map's key set. Each control click records the row in
 * PositionClicked and plays that control's own click animation. onAnimationEnd then tells which
 * control fired by which Animation instance ended, and acts on the folder at PositionClicked.
 * Per-folder settings live in default shared preferences, under keys made of the folder name plus
 * a suffix such as "_FolderLock", "_SortOrder" or "_FolderLayout".
 */
package com.dratanex.suite.apps.organizer.folders;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.gridview.GridViewDragNDrop;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.utils.ChooseAppsGrid;

public class FoldersTableView extends BaseAdapter implements Animation.AnimationListener {

	Activity mActivity;

	/**
	 * Icons offered in the folder icon picker; the picker's grid position indexes this array
	 * directly, and the chosen entry is the resource id passed to setIcon.
	 */
	public Integer[] mThumbIds = { R.drawable.folder_base, R.drawable.folder_base_2, R.drawable.folder_base_3,
			R.drawable.folder_base_4, R.drawable.folder_base_5, R.drawable.folder_base_6, R.drawable.folder_base_7,
			R.drawable.folder_base_8, R.drawable.folder_base_9, R.drawable.folder_base_10, R.drawable.folder_base_11,
			R.drawable.folder_base_12, R.drawable.folder_base_13, R.drawable.folder_base_14, R.drawable.folder_base_15,
			R.drawable.folder_base_16, R.drawable.folder_base_17, R.drawable.folder_base_18, R.drawable.folder_base_19,
			R.drawable.folder_base_20, R.drawable.folder_base_21, R.drawable.folder_base_22, R.drawable.folder_base_23,
			R.drawable.folder_base_24, R.drawable.folder_base_25, R.drawable.folder_base_26, R.drawable.folder_base_27,
			R.drawable.folder_base_28, R.drawable.folder_base_29, R.drawable.folder_base_30, R.drawable.folder_base_31,
			R.drawable.folder_base_32, R.drawable.folder_base_33, R.drawable.folder_favorites,
			R.drawable.folder_games, R.drawable.folder_internet, R.drawable.folder_tools

	};
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	public LayoutInflater inflater;
	/**
	 * Row of the control tapped last, shared by every row's listeners. onAnimationEnd reads it
	 * when the animation finishes, so a later tap on another row before that point changes which
	 * folder is acted on.
	 */
	private int PositionClicked;
	Animation mLockFolderanimZoomIn;
	Animation mFolderTotalAppsanimZoomIn;
	Animation mButtonWidgetOrderanimZoomIn;
	Animation mButtonWidgetIconsanimZoomIn;
	Animation mFolderIconanimZoomIn;
	Animation mSubGrid;
	/**
	 * Side in pixels of each icon cell in the picker grid, set to 50 density-independent pixels in
	 * the constructor.
	 */
	int REQUIRED_SIZE;

	public FoldersTableView(Activity activity) {
		// getCount reads the map size while getItem and getView index this array, so the array has
		// to reflect the map's current keys; it is rebuilt each time an adapter is constructed.
		FoldersService.mKeys = FoldersService.mFolders.keySet().toArray(new String[FoldersService.mFolders.size()]);
		settings = PreferenceManager.getDefaultSharedPreferences(activity);
		editor = settings.edit();
		mActivity = activity;

		if (inflater == null) {
			inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float density = displayMetrics.density;
		// Converts 50 dp to pixels, e.g. density 2.0 gives 100 and density 1.5 gives 75.
		REQUIRED_SIZE = (int) (50 * density);

		if (mLockFolderanimZoomIn == null) {
			mLockFolderanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
			// Each control gets its own Animation object, all loaded from the same resource,
			// because onAnimationEnd tells the controls apart only by comparing the ended
			// animation with these fields.
			mLockFolderanimZoomIn.setAnimationListener(this);
			mFolderTotalAppsanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
			mFolderTotalAppsanimZoomIn.setAnimationListener(this);
			mButtonWidgetOrderanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
			mButtonWidgetOrderanimZoomIn.setAnimationListener(this);
			mButtonWidgetIconsanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
			mButtonWidgetIconsanimZoomIn.setAnimationListener(this);
			mFolderIconanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
			mFolderIconanimZoomIn.setAnimationListener(this);
			mSubGrid = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
			mSubGrid.setAnimationListener(this);
		}
	}

	@Override
	public int getCount() {
		return FoldersService.mFolders.size();
	}

	@Override
	public Object getItem(int position) {
		return FoldersService.mFolders.get(FoldersService.mKeys[position]);
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	};

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		ImageView mButtonWidgetIcons;
		ImageView mLockFolder;
		ImageView mButtonWidgetOrder;
		TextView mFolderTotalApps;
		TextView mFolderName;
		ImageView mFolderIcon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder;

		// A recycled row is reused only when it carries a holder; otherwise a new row is inflated
		// and tagged.
		if (null != convertView && convertView.getTag() != null) {
			mHolder = (ViewHolder) convertView.getTag();
		} else {

			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.folder_tablerow, parent, false);
			mHolder.mFolderIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			mHolder.mFolderIcon.setMaxHeight(40);
			mHolder.mFolderName = (TextView) convertView.findViewById(R.id.app_name);
			mHolder.mButtonWidgetIcons = (ImageView) convertView.findViewById(R.id.widget_icons);
			mHolder.mButtonWidgetOrder = (ImageView) convertView.findViewById(R.id.widget_order);
			mHolder.mFolderTotalApps = (TextView) convertView.findViewById(R.id.widget_total_apps);
			mHolder.mLockFolder = (ImageView) convertView.findViewById(R.id.widget_lock);

			convertView.setTag(mHolder);
		}

		// Listeners are set again on every bind below because a recycled row may have shown
		// another folder; each listener captures this call's position.
		convertView.setClickable(false);

		// Lock toggle: tints blue at once, then after 400 ms re-reads the folder's "_FolderLock"
		// preference and shows red when locked or no tint when unlocked. The lock state itself is
		// changed in onAnimationEnd.
		mHolder.mLockFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PositionClicked = position;
				v.startAnimation(mLockFolderanimZoomIn);
				((ImageView) v).setColorFilter(Color.parseColor("#659fd2"), android.graphics.PorterDuff.Mode.SRC_ATOP);
				// The Handler is created on the UI thread inside onClick, so the delayed tint
				// reset runs on that thread.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (settings.getBoolean(FoldersService.mFolders.get(FoldersService.mKeys[position]).mName
								+ "_FolderLock", false)) {
							((ImageView) v).setColorFilter(Color.parseColor("#a53138"),
									android.graphics.PorterDuff.Mode.SRC_ATOP);
						} else {
							((ImageView) v).setColorFilter(null);
						}
					}
				}, 400);
			}
		});

		mHolder.mFolderTotalApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PositionClicked = position;
				v.startAnimation(mFolderTotalAppsanimZoomIn);
				// Index 0 of getCompoundDrawables is the left drawable; only that one is tinted,
				// and a missing left drawable leaves the tint steps out.
				Drawable[] compounds = ((TextView) v).getCompoundDrawables();
				if (compounds[0] != null) {
					compounds[0].setColorFilter(Color.parseColor("#659fd2"),
							android.graphics.PorterDuff.Mode.SRC_ATOP);
					((TextView) v).setCompoundDrawablesWithIntrinsicBounds(compounds[0], null, null, null);
				}
				// Clears the left drawable's tint after 400 ms, mirroring the image buttons'
				// flash.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Drawable[] compounds = ((TextView) v).getCompoundDrawables();
						if (compounds[0] != null) {
							compounds[0].setColorFilter(null);
							((TextView) v).setCompoundDrawablesWithIntrinsicBounds(compounds[0], null, null, null);
						}
					}
				}, 400);
			}
		});

		// Sort-order and layout buttons only flash blue for 400 ms here; their real work runs when
		// their animations end.
		mHolder.mButtonWidgetOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PositionClicked = position;
				v.startAnimation(mButtonWidgetOrderanimZoomIn);
				((ImageView) v).setColorFilter(Color.parseColor("#659fd2"), android.graphics.PorterDuff.Mode.SRC_ATOP);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						((ImageView) v).setColorFilter(null);
					}
				}, 400);
			}
		});

		mHolder.mButtonWidgetIcons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				PositionClicked = position;
				v.startAnimation(mButtonWidgetIconsanimZoomIn);
				((ImageView) v).setColorFilter(Color.parseColor("#659fd2"), android.graphics.PorterDuff.Mode.SRC_ATOP);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						((ImageView) v).setColorFilter(null);
					}
				}, 400);
			}
		});

		// The folder icon has no tint flash; its animation end opens the icon picker.
		mHolder.mFolderIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PositionClicked = position;
				v.startAnimation(mFolderIconanimZoomIn);
			}
		});

		// Lock icon and its red tint come from the stored "_FolderLock" flag, defaulting to
		// unlocked when the key is absent.
		if (settings.getBoolean(FoldersService.mFolders.get(FoldersService.mKeys[position]).mName + "_FolderLock",
				false)) {
			mHolder.mLockFolder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_locked));
			mHolder.mLockFolder.getDrawable().setColorFilter(Color.parseColor("#a53138"),
					android.graphics.PorterDuff.Mode.SRC_ATOP);
		} else {
			mHolder.mLockFolder.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_unlocked));
			mHolder.mLockFolder.getDrawable().setColorFilter(null);
		}
		mHolder.mButtonWidgetIcons
				.setImageDrawable(FoldersService.mFolders.get(FoldersService.mKeys[position]).mFolderLayoutIcon);

		// mOrder 0 shows sort_order_a, 1 shows sort_order, and any other value shows sort_order_b.
		mHolder.mButtonWidgetOrder.setImageDrawable((FoldersService.mFolders.get(FoldersService.mKeys[position]).mOrder == 0)
				? mActivity.getResources().getDrawable(R.drawable.sort_order_a)
				: (FoldersService.mFolders.get(FoldersService.mKeys[position]).mOrder == 1)
						? mActivity.getResources().getDrawable(R.drawable.sort_order)
						: mActivity.getResources().getDrawable(R.drawable.sort_order_b));

		mHolder.mFolderName.setText(FoldersService.mFolders.get(FoldersService.mKeys[position]).mName);
		mHolder.mFolderIcon.setImageResource(FoldersService.mFolders.get(FoldersService.mKeys[position]).mIcon);
		mHolder.mFolderTotalApps.setText(FoldersService.mFolders.get(FoldersService.mKeys[position]).getTotalItems());
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are plain positions, so they are not stable once the folder key order changes.
		return position;
	}

	/**
	 * Dispatches on which control's animation ended and acts on the folder at PositionClicked;
	 * mSubGrid matches no branch, so its end does nothing here.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mLockFolderanimZoomIn) {
			// setLocked receives the preferences, then the list held by MainTabActivity is
			// refreshed so the row redraws its lock icon.
			FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).setLocked(settings);
			// The refresh goes through MainTabActivity.mActivity's mFoldersTableView, the adapter
			// that activity holds, and is posted to the UI thread.
			MainTabActivity.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					((MainTabActivity) MainTabActivity.mActivity).mFoldersTableView.notifyDataSetChanged();
				}
			});
		} else if (animation == mFolderTotalAppsanimZoomIn) {
			// Opens the app chooser for this folder, passing widget id 0 and the folder name under
			// the "Folder" extra.
			Intent intent = new Intent(mActivity, ChooseAppsGrid.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			intent.putExtra("Folder", FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName);
			mActivity.startActivity(intent);
		} else if (animation == mButtonWidgetOrderanimZoomIn) {
			// Dialog indexes map to the sort modes in this order: 0 alphabetical, 1 custom, 2 most
			// used.
			CharSequence[] sortOrder = new CharSequence[] { "Alphabetical order", "Custom order", "Most used" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("Apps Sort Order");
			// The preselected choice is the stored "_SortOrder" value, defaulting to 0
			// (alphabetical) when absent.
			builder.setSingleChoiceItems(sortOrder,
					settings.getInt(
							FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_SortOrder", 0),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// Choosing custom order (1) also opens the drag-and-drop screen for
							// this folder before the order is saved.
							if (item == 1) {
								Intent CustomOrder = new Intent(mActivity, GridViewDragNDrop.class);
								CustomOrder.putExtra("Folder",
										FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName);
								mActivity.startActivity(CustomOrder);
							}
							// Saves the chosen index through the folder's setOrder, then closes
							// the dialog and refreshes the list so the order icon updates.
							FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).setOrder(mActivity,
									settings, item);
							// The click listener reads the alert field when the choice is made, so
							// it closes the dialog assigned just below.
							alert.dismiss();
							MainTabActivity.mActivity.runOnUiThread(new Runnable() {
								public void run() {
									((MainTabActivity) MainTabActivity.mActivity).mFoldersTableView.notifyDataSetChanged();
								}
							});
						}
					});

			// Stored in a field, not a local, so the choice listener above can reach and dismiss
			// it.
			alert = builder.create();
			alert.show();

		} else if (animation == mButtonWidgetIconsanimZoomIn) {
			// Cycles the stored "_FolderLayout" value 0 → 1 → 2 → 3 → 0, with an absent key read
			// as 0; e.g. stored 3 becomes 0. Values outside 0..3 match no branch and stay
			// unchanged.
			if (settings.getInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout", 0) == 0)
				editor.putInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout",
						1);
			else if (settings.getInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout", 0) == 1)
				editor.putInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout",
						2);

			else if (settings.getInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout", 0) == 2)
				editor.putInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout",
						3);
			else if (settings.getInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout", 0) == 3)
				editor.putInt(FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).mName + "_FolderLayout",
						0);

			// commit writes synchronously, so setFolderLayout below reads the new value.
			editor.commit();

			// Lets the folder reload its layout from the updated preferences before the list
			// redraws its layout icon.
			FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).setFolderLayout(mActivity, settings);
			MainTabActivity.mActivity.runOnUiThread(new Runnable() {
				public void run() {
					((MainTabActivity) MainTabActivity.mActivity).mFoldersTableView.notifyDataSetChanged();
				}
			});
		} else if (animation == mFolderIconanimZoomIn) {

			Context mContext = mActivity;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.folder_icon_layout,
					(ViewGroup) mActivity.findViewById(R.id.layout_root));

			TextView text = (TextView) layout.findViewById(R.id.text1);
			text.setText("Select Folder Icon");
			text.setTextColor(mActivity.getResources().getColor(android.R.color.black));

			ImageView close = (ImageView) layout.findViewById(R.id.close);

			GridView gridview = (GridView) layout.findViewById(R.id.gridview);
			// The picker grid shows every entry of mThumbIds via ImageAdapter.
			gridview.setAdapter(new ImageAdapter(mActivity));
			TextView progressBar = (TextView)layout.findViewById(R.id.progress_bar);
			
			builder.setView(layout);
			final AlertDialog alertDialog = builder.create();

			// Picking an icon shows the progress text, saves mThumbIds[position] as the folder
			// icon, plays the pick animation and closes the dialog 400 ms later. The list refresh
			// is queued at once rather than after the close.
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					progressBar.setVisibility(View.VISIBLE);
					FoldersService.mFolders.get(FoldersService.mKeys[PositionClicked]).setIcon(mActivity, settings,
							mThumbIds[position]);
					v.startAnimation(mSubGrid);
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							alertDialog.dismiss();
						}
					}, 400);

					MainTabActivity.mActivity.runOnUiThread(new Runnable() {
						public void run() {
							((MainTabActivity) MainTabActivity.mActivity).mFoldersTableView.notifyDataSetChanged();
						}
					});

				}
			});

			// Close button flashes blue, then after 400 ms clears the tint and dismisses the
			// picker without changing the icon.
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					v.startAnimation(mSubGrid);
					((ImageView) v).setColorFilter(Color.parseColor("#659fd2"),
							android.graphics.PorterDuff.Mode.SRC_ATOP);
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							((ImageView) v).setColorFilter(null);
							alertDialog.dismiss();
						}
					}, 400);
				}
			});

			alertDialog.show();
		}
	}

	/**
	 * Grid adapter for the icon picker; each cell is a square ImageView of REQUIRED_SIZE pixels
	 * showing one mThumbIds entry.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Activity activity) {
			mContext = activity;
		}

		@Override
		public int getCount() {
			// One cell per entry in mThumbIds; getItem and getItemId return no real data, so the
			// click listener works from the position alone.
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// New cells get size, scaling and padding once; recycled cells keep them and only swap
			// the image.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(REQUIRED_SIZE, REQUIRED_SIZE));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setPadding(4, 4, 4, 4);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(mThumbIds[position]);
			return imageView;
		}
	}

	/**
	 * The AnimationListener callbacks for start and repeat need no action; only the end of an
	 * animation triggers work.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Sort-order dialog currently on screen, set in onAnimationEnd and read by its own choice
	 * listener.
	 */
	AlertDialog alert;

}
