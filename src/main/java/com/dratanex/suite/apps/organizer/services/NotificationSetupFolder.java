/*
 * Lets the user move one application into a category from outside the main screen. Launched with
 * Package and Name extras, the activity finds the matching Application in FoldersService's shared
 * list and shows a dialog of the stored categories under the app's name and icon. On a choice it
 * assigns the folder, saves all loaded items in the background and closes. With no extras, or with
 * no matching loaded application, it finishes without showing anything.
 */
package com.dratanex.suite.apps.organizer.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;

import java.util.ArrayList;
import java.util.Collections;

public class NotificationSetupFolder extends Activity {

	/**
	 * Both fields default to empty strings, so a missing extra matches only an application whose
	 * own field is empty.
	 */
	String mPackage = "";
	String mName = "";
	Application mApplication = null;
	private Activity mActivity;
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
				
		// Get preference handle.
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_setup);

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();

		if (extras != null) {
			mPackage = extras.getString("Package","");
			mName = extras.getString("Name","");
			CategoryDialog();
		} else {
			finish();
		}
	}

	/* 
	 * Show dialog with the categories 
	 */
	@SuppressLint("NewApi")
	public void CategoryDialog(){
		
		// Both the package and the name must match, and the first match wins.
		for (int i = 0; i < FoldersService.mApplications.size(); i++) {
			if (FoldersService.mApplications.get(i).mPackage.equals(mPackage) && FoldersService.mApplications.get(i).mName.equals(mName)) {
				mApplication = FoldersService.mApplications.get(i);
				break;
			}
		}
		
		if(mApplication== null) {
			finish();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		ArrayList<String> mFoldersList = new ArrayList<String>();
		// Reads the same Categories_size and Categories_<i> keys that
		// FoldersService.LoadFolderList writes, and sorts them case-insensitively in the same way.
		int size = settings.getInt("Categories_size", 0);
		
		if(!mFoldersList.isEmpty())
			mFoldersList.clear();
		
		for(int i=0;i<size;i++)
			mFoldersList.add(settings.getString("Categories_" + i, null)); 
		
		Collections.sort(mFoldersList, String.CASE_INSENSITIVE_ORDER);
		// options is built from the sorted list, so the clicked index which selects the same name
		// from mFoldersList.
		CharSequence[] options = new CharSequence[mFoldersList.size()];
		mFoldersList.toArray(options);

		builder.setTitle(mApplication.mName);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(mApplication.mPackage, mApplication.mIntent);
		
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float scale = metrics.density;
		// Converts 52 density-independent pixels to physical pixels; for example, a density of 2.0
		// gives 104, truncated toward zero.
		int IconSize=(int) (52*scale);

		Drawable mDrawable = new BitmapDrawable(mActivity.getResources(),mApplication.getIcon());
		builder.setIcon(new BitmapDrawable(mActivity.getResources(),drawableToBitmap(mDrawable, IconSize)));

		builder.setItems(options, new DialogInterface.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The change is saved by writing the whole shared list, not just this application.
				mApplication.setFolder(mFoldersList.get(which),mActivity);

				SaveDataAsync saveData = new SaveDataAsync(mActivity);
				saveData.execute(FoldersService.mAllObjectsList);

				dialog.cancel();
				finish();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Convert the drawable to a square bitmap.
	 * @param drawable the drawable to draw
	 * @param IconSize width and height of the bitmap
	 * @return the bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int IconSize){
		// The drawable is stretched to fill the square, so a non-square icon is distorted rather
		// than letterboxed.
		Bitmap bitmap = Bitmap.createBitmap(IconSize,IconSize,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
