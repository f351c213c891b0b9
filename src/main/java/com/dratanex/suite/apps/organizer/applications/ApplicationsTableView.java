/*
 * Backs a list of installed applications drawn from the shared FoldersService.mApplications list,
 * skipping the indexes listed in the main activity's mHiddenItems. Each row shows name, folder,
 * sizes and a lock icon, and each of its three clickable parts records the row's list index in the
 * static mPosition and starts its own click animation. onAnimationEnd then finds which part was
 * tapped by comparing the finished animation with the three stored instances, and toggles the
 * lock, opens the system uninstall screen, or shows the folder picker. Lock and folder changes are
 * written out through SaveDataAsync over FoldersService.mAllObjectsList.
 */
package com.dratanex.suite.apps.organizer.applications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.util.ArrayList;
import java.util.Collections;

public class ApplicationsTableView extends BaseAdapter implements Animation.AnimationListener {
    public LayoutInflater inflater;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Package name of the app last sent to the uninstall screen, set just before that request
     * starts; being static, it can be read without this adapter instance.
     */
    public static String PackagedClicked;
    Activity mActivity;
	/**
	 * List index of the row whose control was tapped last; it is written on each click and read
	 * when the click animation ends, so the action applies to whichever row was tapped most
	 * recently.
	 */
	public static int mPosition;

	public ApplicationsTableView(Activity mActivity) {
		settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
		editor = settings.edit();
		this.mActivity = mActivity;
			if (inflater == null)
			{
				inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// The three animations come from the same resource but are loaded as separate
			// instances, because onAnimationEnd tells the tapped control apart only by which
			// instance ended.
			if (mLockAppanimZoomIn == null) {
				mLockAppanimZoomIn = AnimationUtils.loadAnimation(
					mActivity, R.anim.image_click);
				mLockAppanimZoomIn.setAnimationListener(this);
				
				viewanimZoomIn = AnimationUtils.loadAnimation(mActivity,
					R.anim.image_click);
				viewanimZoomIn.setAnimationListener(this);
				
				mButtonUninstallanimZoomIn = AnimationUtils.loadAnimation(mActivity,
						R.anim.image_click);
					mButtonUninstallanimZoomIn.setAnimationListener(this);
			}

	}

    /**
     * The visible count is the full list minus the hidden entries; for example, 10 apps with 2
     * hidden gives 8 rows.
     */
    public int getCount() {
    	return FoldersService.mApplications.size() 
    	- ((MainTabActivity) MainTabActivity.mActivity).mHiddenItems.size();
    }

    public Object getItem(int position) {
    	// Skip over hidden entries to map the visible position to the list index
    	for (Integer hiddenIndex : ((MainTabActivity) MainTabActivity.mActivity).mHiddenItems) {
			// For hidden indexes 1 then 3 and position 2, the check 1 <= 2 makes the position 3,
			// then 3 <= 3 makes it 4, so list index 4 is returned.
			if (hiddenIndex <=position) position++;
		}
		return FoldersService.mApplications.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
   
    public boolean isEnabled(int position) {
        // No row is enabled as a whole, so taps reach only the listeners set on the row's child
        // views in getView.
        return false;
    }
    
    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    public class ViewHolder {
		ImageView mAppIcon;
		 ImageView mButtonUninstall;
         ImageView mLockApp;
		 RelativeLayout view;
		 TextView mAppName;
		 TextView mCategory;
		 TextView mCache;
		 TextView mApp_size;
		 TextView mData_size;
		 TextView mObb_size;
	}
    
    public View getView(int visiblePosition, View convertView, ViewGroup parent) {
    	// The row shows, and its buttons act on, the list index that getItem maps the position to.
    	final int position = FoldersService.mApplications.indexOf(getItem(visiblePosition));
    	ViewHolder holder;
		// A recycled row is reused only when it carries a holder; otherwise a fresh row is
		// inflated, filled in and tagged.
		if (convertView != null && convertView.getTag() != null)
		{
			holder = (ViewHolder) convertView.getTag();
		}else
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.apps_tablerow, parent, false);
			
			holder.view = (RelativeLayout) convertView.findViewById(R.id.table_row1);
            holder.mAppName = (TextView) convertView.findViewById(R.id.app_name);
            holder.mCategory = (TextView) convertView.findViewById(R.id.category);
            holder.mCache = (TextView) convertView.findViewById(R.id.cache);
            holder.mAppIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.mButtonUninstall = (ImageView) convertView.findViewById(R.id.uninstall);
            holder.mLockApp = (ImageView) convertView.findViewById(R.id.app_lock);
            holder.mApp_size = (TextView) convertView.findViewById(R.id.app_size);
            holder.mData_size = (TextView) convertView.findViewById(R.id.data_size);
            holder.mObb_size = (TextView) convertView.findViewById(R.id.obb_size);
			
			holder.mAppIcon.setMaxHeight(40);
			
			convertView.setTag(holder);
		}
        // Listeners are attached again on every bind, so a recycled row's controls capture this
        // row's position rather than the one it showed before.
        holder.mLockApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mPosition = position;
            	 v.startAnimation(mLockAppanimZoomIn);
                 ((ImageView) v).setColorFilter(Color.parseColor("#659fd2"), PorterDuff.Mode.SRC_ATOP);
                 Handler mHandler = new Handler();
                 // The icon is tinted blue as the animation starts; after 400 ms the tint is reset
                 // from the app's lock flag, red when locked and cleared otherwise.
                 mHandler.postDelayed(new Runnable(){
 					public void run(){
 						if (FoldersService.mApplications.get(position).mLocked)
 						{
 						     ((ImageView) v).setColorFilter(Color.parseColor("#a53138"), PorterDuff.Mode.SRC_ATOP);
 						}
 						else 
 						  ((ImageView) v).setColorFilter(null);
 							
 					}
 		    	}, 400); 
            }
        });
        holder.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mPosition = position;
            	 v.startAnimation(viewanimZoomIn);
            }
        });
        holder.mButtonUninstall.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	mPosition = position;
            	 v.startAnimation(mButtonUninstallanimZoomIn);
                 ((ImageView) v).setColorFilter(Color.parseColor("#659fd2"), PorterDuff.Mode.SRC_ATOP);
                 Handler mHandler = new Handler();
                 // The uninstall button's blue tint is simply cleared after 400 ms, whatever the
                 // outcome of the tap.
                 mHandler.postDelayed(new Runnable(){
 					public void run(){
 						 ((ImageView) v).setColorFilter(null);
 					}
 		    	}, 400); 
            }
        });

        // Locked apps get the locked icon tinted red; for unlocked apps the unlocked icon is shown
        // with its color filter cleared.
        if (FoldersService.mApplications.get(position).mLocked)
        {
            holder.mLockApp.setImageDrawable(mActivity.getResources().getDrawable(
                    R.drawable.ic_locked));
                    holder.mLockApp.getDrawable().setColorFilter
                        (Color.parseColor("#a53138"), PorterDuff.Mode.SRC_ATOP);
        }
        else 
        {
        	holder.mLockApp.setImageDrawable(mActivity.getResources().getDrawable(
                    R.drawable.ic_unlocked));
            holder.mLockApp.getDrawable().setColorFilter(null);
        }

        holder.mCategory.setText("Folder: "+ FoldersService.mApplications.get(position).mFolder);
        holder.mCache.setText("Cache: " + Formatter.formatShortFileSize
        		(mActivity, FoldersService.mApplications.get(position).mCache));
        // The cache line is hidden when the cache is 0 bytes; the obb line below follows the same
        // rule, while the app and data sizes always show.
        holder.mCache.setVisibility
        (FoldersService.mApplications.get(position).mCache == 0?View.GONE:View.VISIBLE);
        holder.mAppName.setText(FoldersService.mApplications.get(position).mName);
        holder.mApp_size.setText("Size: " + Formatter.
        		formatShortFileSize(mActivity, 
        				FoldersService.mApplications.get(position).mAppSize));
        holder.mData_size.setText("Data: " + Formatter.
        		formatShortFileSize(mActivity, 
        				FoldersService.mApplications.get(position).mAppDataSize));
        holder.mObb_size.setText("Obb: " + Formatter.
        		formatShortFileSize(mActivity, 
        				FoldersService.mApplications.get(position).mAppObbSize));
        holder.mObb_size.setVisibility(FoldersService.mApplications.get(position).mAppObbSize==0?View.GONE:View.VISIBLE);
        holder.mAppIcon.setImageBitmap(FoldersService.mApplications.
        		get(position).getIcon());

        return convertView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    	// Toggles the lock of the app at mPosition, redraws the list so the icon changes, then
    	// saves all objects in the background.
    	if (animation == mLockAppanimZoomIn){
    		FoldersService.mApplications.get(mPosition).
            setLocked(!FoldersService.mApplications.get(mPosition).mLocked);
			notifyDataSetChanged();
			new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
    	}
    	else
    	if (animation == mButtonUninstallanimZoomIn){
    		// Asks the system to uninstall the package through ACTION_DELETE with a package: URI;
    		// request code 1 comes back to the activity's onActivityResult.
    		Uri packageURI = Uri.parse("package:" + FoldersService.
    				mApplications.get(mPosition).mPackage);
    		Intent UNINSTALL = new Intent(Intent.ACTION_DELETE, packageURI);
    		PackagedClicked=(FoldersService.mApplications.get(mPosition).mPackage);
    		mActivity.startActivityForResult(UNINSTALL, 1);
    	}
    	else
    	if (animation == viewanimZoomIn){
    		CategoryDialog();
    	}
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
    
	Animation mLockAppanimZoomIn;
	Animation viewanimZoomIn;
	Animation mButtonUninstallanimZoomIn;

	public void CategoryDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    	
    	ArrayList<String> mFoldersList = new ArrayList<String>();
    	
    	// Folder names are read from default preferences as a count under Categories_size plus one
    	// entry per index, Categories_0 up to Categories_(size-1); with no count stored, the list
    	// is empty.
    	int size =settings.getInt("Categories_size", 0);

    	if (!mFoldersList.isEmpty())
    		mFoldersList.clear();

    	for (int i = 0; i < size; i++) {
    		mFoldersList.add(settings.getString("Categories_" + i, null));
    	}

    	// Both options and mFoldersList are built from this one sorted list, so the tapped index
    	// which picks the matching folder name in the item listener.
    	Collections.sort(mFoldersList, String.CASE_INSENSITIVE_ORDER);

    	final CharSequence[] options = new CharSequence[mFoldersList.size()];
    	mFoldersList.toArray(options);
    	

		builder.setTitle(FoldersService.mApplications.get(mPosition).mName);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName ( FoldersService.mApplications.get(mPosition).mPackage,  FoldersService.mApplications.get(mPosition).mIntent ) ;
		 builder.setIcon(new BitmapDrawable(FoldersService.mApplications.get(mPosition).getIcon()));
		// The remove button appears only when the app already has a folder, an empty string
		// meaning no folder.
		if (!(FoldersService.mApplications.get(mPosition).mFolder.equals("")))
			builder.setPositiveButton("Remove From Folder", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Clearing writes the empty string, the same value the check above treats as
					// no folder.
					FoldersService.mApplications.get(mPosition).setFolder("", mActivity);
					new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
	    			
	    			// Re-sorts the list only while the no-folder filter is active, and does it before the
	    			// adapter redraws.
	    			if (((MainTabActivity) MainTabActivity.mActivity).AppsTab_Option == MainTabActivity.APP_SHOW_NO_FOLDER)
	        			((MainTabActivity) MainTabActivity.mActivity).sort(MainTabActivity.APP_SHOW_NO_FOLDER);
					notifyDataSetChanged();
					dialog.cancel();
				}
			});
		// Picking a name moves the app into that folder, saves, and re-sorts under the no-folder
		// filter just as the remove button does.
		builder.setItems(options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FoldersService.mApplications.get(
						mPosition).setFolder(mFoldersList.get(which), mActivity);

				new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);

    			if (((MainTabActivity) MainTabActivity.mActivity).AppsTab_Option == MainTabActivity.APP_SHOW_NO_FOLDER)
        			((MainTabActivity) MainTabActivity.mActivity).sort(MainTabActivity.APP_SHOW_NO_FOLDER);
				notifyDataSetChanged();
				dialog.cancel();
			}
		});
		builder.create().show();
	}
    
	 /**
	  * Renders the drawable at its intrinsic size, then scales it to fit a requiredSize square
	  * while keeping its aspect ratio; for example, a 96x48 drawable with requiredSize 48 scales
	  * by 0.5 to a 48x24 bitmap.
	  */
	 public static Bitmap drawableToBitmap (Drawable drawable, int requiredSize) {

			 Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

			          Canvas canvas = new Canvas(bitmap);
			          // Bounds match the canvas so the drawable fills the whole intrinsic-size
			          // bitmap before scaling.
			          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			          drawable.draw(canvas);
			 Matrix m = new Matrix();
			                  m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, requiredSize, requiredSize), Matrix.ScaleToFit.CENTER);
			 // The matrix sets the result's size through its scale; the centering offset from
			 // ScaleToFit.CENTER does not pad the result out to a square.
			 bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			          return bitmap;
			        }
}
