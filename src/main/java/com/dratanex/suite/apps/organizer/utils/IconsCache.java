/*
 * Process-wide store for icon bitmaps keyed by string, backed by one LruCache that getInstance
 * creates lazily.
 */
package com.dratanex.suite.apps.organizer.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class IconsCache {
    private static IconsCache instance;
    private LruCache<Object, Object> lru;

    public IconsCache() {
        // With the default sizeOf each entry counts as 1, so up to 1024 entries are kept before
        // the least recently used is evicted.
        lru = new LruCache<Object, Object>(1024);
    }

    public static IconsCache getInstance() {
        if (instance == null)
            instance = new IconsCache();
        return instance;
    }

    public LruCache<Object, Object> getLru() {
        return lru;
    }
    
    /**
     * Goes through the singleton rather than this instance's lru, so all instances share one
     * cache.
     */
    public void saveBitmapToCahche(Bitmap mIcon, String mKey) {
    	IconsCache.getInstance().getLru().put(mKey, mIcon);
    }
    
    public Bitmap retrieveBitmapFromCache(String mKey) {
    	return (Bitmap) IconsCache.getInstance().getLru().get(mKey);
    }
}
