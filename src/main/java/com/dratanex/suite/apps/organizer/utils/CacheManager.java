package com.dratanex.suite.apps.organizer.utils;

import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.dratanex.suite.apps.organizer.MainTabActivity;

import java.lang.reflect.Method;

/**
 * Asks the system to free the apps' caches through PackageManager's hidden freeStorageAndNotify,
 * off the UI thread, and reports the start and, on the UI thread, the end.
 */
public class CacheManager {

	public interface OnActionListener {
		public void onCleanStarted();

		public void onCleanCompleted(long cacheSize);
	}

	private OnActionListener mOnActionListener;

	public void setOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;
	}

	public void cleanCache(final long size) {
		mOnActionListener.onCleanStarted();
		new Thread() {
			@Override
			public void run() {
				try {
					PackageManager mPackageManager = MainTabActivity.mActivity.getPackageManager();
					Method method = mPackageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
					// Asking for more free space than the device has makes the system drop every
					// app's cache.
					method.invoke(mPackageManager, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
						public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
							MainTabActivity.mActivity.runOnUiThread(new Runnable() {
								public void run() {
									mOnActionListener.onCleanCompleted(size);
								}
							});
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
