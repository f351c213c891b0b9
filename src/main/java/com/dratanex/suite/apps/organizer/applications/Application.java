/*
 * Models one launchable app entry: its name, package and activity, cached icon, storage sizes,
 * lock and notification flags, and the folder it belongs to. setPackage builds the launch intent
 * from the activity name that setIntent stored earlier. setIcon loads the icon through that
 * intent, trims and scales it, and stores it in a shared cache keyed by name plus package, where
 * getIcon reads it. The folder, order and notification setters push each change into the matching
 * folder in FoldersService's shared map, so that folder reorders or redraws. Sizes arrive later,
 * through a callback from the package manager's hidden size query.
 */
package com.dratanex.suite.apps.organizer.applications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.utils.IconsCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Application {
	
	public String mName;
	public String mPackage;
	public Intent mLaunchIntent;
	public String mIntent;
	public long mCache;
	public int mOrder;
	public long mAppSize;
	public long mAppObbSize;
	public long mAppDataSize;
	public boolean mLocked;
	public boolean mNotification;
	public boolean mAllowNotification;
	/**
	 * setFolder never adds the entry to any folder while this is empty.
	 */
	public String mFolder = "";
	public int mMostUsedOrder = 0;
	
	public int mNotificationId = -999;
	public String mNotificationTag = "";
	
	
	public Application(){
		mAllowNotification = true;
	}
	
	public void setName(String AppName){
		mName = AppName;
	}
	
	/**
	 * True only when both the name and the package match.
	 */
	public boolean getCompare(String X, String Y){
		if(mName.equals(X) && mPackage.equals(Y)){
			return(true);
		}
		else{
			return(false);
		}
	}
	
	public void setIcon(Context mContext, PackageManager pm){
		try {
			// The icon-pack choice is read from default preferences. "DEFAULT ICONS", a null or
			// empty pack map, or a pack name missing from the map all fall back to the activity's
			// own icon.
			if(PreferenceManager.getDefaultSharedPreferences(mContext).getString("Package_Icons", "").equals("DEFAULT ICONS")){
				IconsCache.getInstance().getLru().put(mName+mPackage, removeMargins(drawableToBitmap(pm.getActivityIcon(mLaunchIntent),mContext),0,mContext));
			}
			else if(FoldersService.mIconPackManager != null){
				if(!FoldersService.mIconPackManager.isEmpty()){
					if(FoldersService.mIconPackManager.containsKey(PreferenceManager.getDefaultSharedPreferences(mContext).getString("Package_Icons", ""))){
						// The pack's icon for this package and activity is tried first. If that
						// leaves nothing under the key, generateBitmap builds one from the stock
						// icon instead.
						IconsCache.getInstance().getLru().put(mName+mPackage, FoldersService.mIconPackManager.get(PreferenceManager.getDefaultSharedPreferences(mContext).getString("Package_Icons", "")).getIconForPackage(mPackage, mIntent,drawableToBitmap(pm.getActivityIcon(mLaunchIntent),mContext)));
						if(IconsCache.getInstance().getLru().get(mName+mPackage) == null ){
							IconsCache.getInstance().getLru().put(mName+mPackage, FoldersService.mIconPackManager.get(PreferenceManager.getDefaultSharedPreferences(mContext).getString("Package_Icons", "")).generateBitmap(mPackage,drawableToBitmap(pm.getActivityIcon(mLaunchIntent),mContext)));
						}
						// Trimming runs after the pack lookup, so pack icons and stock icons alike
						// end up cropped and scaled to 48dp.
						IconsCache.getInstance().getLru().put(mName+mPackage,removeMargins((Bitmap) IconsCache.getInstance().getLru().get(mName+mPackage),0,mContext));
					}
					else{
						IconsCache.getInstance().getLru().put(mName+mPackage, removeMargins(drawableToBitmap(pm.getActivityIcon(mLaunchIntent),mContext),0,mContext));
					}
				}
				else{
					IconsCache.getInstance().getLru().put(mName+mPackage, removeMargins(drawableToBitmap(pm.getActivityIcon(mLaunchIntent),mContext),0,mContext));
				}
			}
			else{
				IconsCache.getInstance().getLru().put(mName+mPackage, removeMargins(drawableToBitmap(pm.getActivityIcon(mLaunchIntent),mContext),0,mContext));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void setIntent(String mPkgIntent){
		mIntent = mPkgIntent;
	}
	
	/**
	 * setLaunchIntent uses mIntent here, so setIntent must be called before this.
	 */
	public void setPackage(String nmPack){
		mPackage = nmPack;
		setLaunchIntent();
	}
	
	/**
	 * Only the number is stored; the folder reorders using the saved mFolder+"_SortOrder" value,
	 * default 0.
	 */
	public void setOrder(int Orden, final Context mContext, final SharedPreferences settings){
		mOrder = Orden;
		if(FoldersService.mFolders.containsKey(mFolder)){
			FoldersService.mFolders.get(mFolder).setOrder(mContext, settings,settings.getInt(mFolder+"_SortOrder", 0));
		}
	}
	
	/**
	 * Adds to the running count rather than replacing it: 5 then 3 gives 8. The folder's widget
	 * icons are then rebuilt so they show the new count.
	 */
	public void setMostUsedOrder(int Orden, final Context mContext, final SharedPreferences settings){
		mMostUsedOrder = mMostUsedOrder + Orden;
		if(FoldersService.mFolders.containsKey(mFolder))
			FoldersService.mFolders.get(mFolder).WidgetAppsIcons(mContext);
	}
	
	/**
	 * Detaches from the current folder before switching, so the entry is not left listed in the
	 * old folder. A new name not present in FoldersService.mFolders leaves it in none.
	 */
	public void setFolder(String nFolder, Context mContext){
		if(FoldersService.mFolders.containsKey(mFolder)){
			FoldersService.mFolders.get(mFolder).removeItemList(this,mContext);
		}
		mFolder = nFolder;
		if(!mFolder.equals("") && FoldersService.mFolders.containsKey(mFolder)){
			FoldersService.mFolders.get(mFolder).addItemList(this,mContext);
		}
	}
	
	public void setLaunchIntent(){
		Intent nMainIntent = new Intent(Intent.ACTION_MAIN);
		nMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		nMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		nMainIntent.setClassName(mPackage,mIntent);
		mLaunchIntent = nMainIntent;
	}
	
	// getPackageSizeInfo is hidden API, so it is called through reflection
	public void setCacheSize(final PackageManager mPackageManager){
		setMethod("getPackageSizeInfo", mPackageManager, mPackage, new IPackageStatsObserver.Stub() {
			public void onGetStatsCompleted(PackageStats pStats,boolean succeeded) throws RemoteException {
				if(succeeded){
					// A combined cache under 20480 bytes is reported as 0. For example, 15000
					// internal plus 4000 external gives 0, while 20000 plus 1000 gives 21000.
					if((pStats.cacheSize + pStats.externalCacheSize) > 20480){
						mCache = pStats.cacheSize + pStats.externalCacheSize;
						setAppSize(pStats.codeSize);
					}
					else{
						mCache = 0;
					}
					setAppSize(pStats.codeSize);
					setAppDataSize(pStats.dataSize + pStats.externalDataSize);
					setAppObbSize(pStats.externalObbSize);
				}
			}
		});
	}
	
	/**
	 * Returns the first public method with this name, ignoring parameter types, or null if there
	 * is none.
	 */
	private static Method getMethod(String methodName,final PackageManager mPackageManager) {
		Method[] methods = mPackageManager.getClass().getMethods();
		Method method = null;
		for (Method m : methods) {
			if (m.getName().equals(methodName)) {
				method = m;
				break;
			}
		}
		return method;
	}
	
	/**
	 * Reflection failures are only printed, so a failed query leaves the size fields unchanged.
	 */
	private static void setMethod(String methodName,final PackageManager mPackageManager, Object... args) {
		try {
			final Method method = getMethod(methodName, mPackageManager);
			method.invoke(mPackageManager, args);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	public void setAppSize(long nAppSize){
		mAppSize = nAppSize;
	}
	
	public void setAppObbSize(long nObbSize){
		mAppObbSize = nObbSize;
	}
	
	public void setAppDataSize(long nDataSize){
		mAppDataSize = nDataSize;
	}
	
	/**
	 * Reads the key setIcon writes, so it returns whatever setIcon last stored for this name and
	 * package.
	 */
	public Bitmap getIcon(){
		return((Bitmap) IconsCache.getInstance().getLru().get(mName+mPackage));
	}
	
	public void setLocked(boolean nLocked){
		mLocked = nLocked;
	}
	
	
	/**
	 * Re-applies the current flag through setNotification, so turning permission off clears
	 * mNotification at once. Turning it back on does not restore the flag, since it is already
	 * false.
	 */
	public void setAllow_Notification(boolean allow, Context mContext){
		mAllowNotification = allow;
		setNotification(mNotification,mContext);
	}
	
	/**
	 * The folder is told whether or not the flag changed, so its notification display follows the
	 * stored value.
	 */
	public void setNotification(boolean nNotification, Context mContext){
		if(!mAllowNotification){
			mNotification = false;
		}
		else{
			mNotification = nNotification;
		}
		if(FoldersService.mFolders != null){
			if(FoldersService.mFolders.containsKey(mFolder)){
				FoldersService.mFolders.get(mFolder).setNotification(this,mContext);
			}
		}
	}
	
	// Crops the borders of the given colour and scales the result to 48dp
	private Bitmap removeMargins(Bitmap bmp, int color,Context mContext) {
		int MTop = 0, MBot = 0, MLeft = 0, MRight = 0;
		boolean found = false;

		// getPixels fills a row-major array with a stride equal to the width. The loop copies it
		// into [x][y] order so each scan below can index by column, then row.
		int[] bmpIn = new int[bmp.getWidth() * bmp.getHeight()];
		int[][] bmpInt = new int[bmp.getWidth()][bmp.getHeight()];
		bmp.getPixels(bmpIn, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		int contX = 0; int contY = 0;
		for (int ii = 0; ii < bmpIn.length; ii++) {
			bmpInt[contX][contY] = bmpIn[ii];
			contX++;
			if(contX >= bmp.getWidth()){
				contX = 0; contY++;
				if(contY >= bmp.getHeight()){
					break;
				}
			}
		}

		// -------------------Top
		for (int hP = 0; hP < bmpInt[0].length && !found; hP++) {
			for (int wP = 0; wP < bmpInt.length && !found; wP++) {
				if (bmpInt[wP][hP] != color) {
					MTop = hP;
					found = true;
					break;
				}
			}
		}

		found = false;
		// -------------------Bottom
		for (int hP = bmpInt[0].length - 1; hP >= 0 && !found; hP--) {
			for (int wP = 0; wP < bmpInt.length && !found; wP++) {
				if (bmpInt[wP][hP] != color) {
					// The margin is counted from the edge: in a 100-pixel-tall icon whose last
					// content row is 89, MBot is 100 - 1 - 89 = 10.
					MBot = bmp.getHeight() - 1 - hP;
					found = true;
					break;
				}
			}
		}

		found = false;
		// -------------------Left
		for (int wP = 0; wP < bmpInt.length && !found; wP++) {
			for (int hP = 0; hP < bmpInt[0].length && !found; hP++) {
				if (bmpInt[wP][hP] != color) {
					MLeft = wP;
					found = true;
					break;
				}
			}
		}

		found = false;
		// -------------------Right
		for (int wP = bmpInt.length - 1; wP >= 0 && !found; wP--) {
			for (int hP = 0; hP < bmpInt[0].length && !found; hP++) {
				if (bmpInt[wP][hP] != color) {
					MRight = bmp.getWidth() - 1 - wP;
					found = true;
					break;
				}
			}
		}

		// Continuing the example with MTop 10, the cropped height is 100 - 10 - 10 = 80.
		int sizeY = bmp.getHeight() - MBot - MTop;
		int sizeX = bmp.getWidth() - MRight - MLeft;

		Bitmap bmp2 = Bitmap.createBitmap(bmp, MLeft, MTop, sizeX, sizeY);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int iconSize = 48;
		// The target is 48dp in pixels: a density of 2.0 gives 96 by 96.
		final float scale = displayMetrics.density;
        int mWidth  = (int) (iconSize * scale);
        int mHeight = (int) (iconSize * scale);
		
		Matrix m = new Matrix();
        // CENTER keeps the aspect ratio, so at density 2.0 an 80-by-60 crop scales to 96 by 72
        // rather than being stretched square.
        m.setRectToRect(new RectF(0, 0, bmp2.getWidth(), bmp2.getHeight()), new RectF(0, 0, mWidth, mHeight), Matrix.ScaleToFit.CENTER);
		return Bitmap.createBitmap(bmp2, 0, 0, bmp2.getWidth(), bmp2.getHeight(), m, true);
	}
	
	/**
	 * A BitmapDrawable gives its bitmap; any other drawable, such as a vector or adaptive icon, is
	 * drawn at its intrinsic size.
	 */
	public Bitmap drawableToBitmap(Drawable drawable,Context mContext) {
	    if (!(drawable instanceof BitmapDrawable))
	    	return ApplicationsTableView.drawableToBitmap(drawable, Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
	    return ((BitmapDrawable) drawable).getBitmap();
	}
	
}
