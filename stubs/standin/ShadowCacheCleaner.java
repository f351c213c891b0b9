package standin;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Stand-in for the phone's cache freeing: freeStorageAndNotify drops the caches recorded for the
 * installed apps and answers the observer, as the system does (Robolectric's own never answers).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowCacheCleaner extends ShadowApplicationPackageManager {

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		freeStorageAndNotify(null, freeStorageSize, observer);
	}

	@Implementation
	protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
		for (PackageStats stats : Phone.STATS.values()) {
			stats.cacheSize = 0;
			stats.externalCacheSize = 0;
		}
		if (observer != null) {
			try {
				observer.onRemoveCompleted(null, true);
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
