/*
 * Lists icon packs by querying the activities that answer two launcher theme intents, making one
 * IconPack per package. Each pack reads its appfilter.xml lazily, on its first icon request: from
 * the pack's xml resources, or from its assets when it has none. From that file it collects back
 * images, a mask, a front image, a scale factor and a map from component strings to drawable
 * names. getIconForPackage looks the activity up in that map and falls back to generateBitmap,
 * which draws the app's own icon onto one of the pack's backs.
 */
package com.dratanex.suite.apps.organizer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Finds the installed icon packs (the apps that answer the launcher theme intents) and reads the
 * icons that each pack's appfilter.xml maps to apps.
 */
public class IconPackManager {

	private Context mContext;

	public IconPackManager(Context context) {
		mContext = context;
	}

	public class IconPack {
		public String packageName;
		public String name;
		/**
		 * Set before reading starts, so a pack that fails to read is not read again.
		 */
		private boolean mLoaded = false;
		/**
		 * Keys are component strings as written in appfilter.xml, such as
		 * "ComponentInfo{com.example.camera/com.example.camera.Main}"; values are drawable names
		 * in the pack.
		 */
		private HashMap<String, String> mPackagesDrawables = new HashMap<String, String>();
		private List<Bitmap> mBackImages = new ArrayList<Bitmap>();
		private Bitmap mMaskImage = null;
		private Bitmap mFrontImage = null;
		/**
		 * Share of the back's size that the default icon is scaled to; 1.0 unless a scale tag
		 * gives another.
		 */
		private float mFactor = 1.0f;
		private Resources iconPackres = null;

		private void load() {
			mLoaded = true;
			try {
				iconPackres = mContext.getPackageManager().getResourcesForApplication(packageName);
				XmlPullParser xpp;
				// getIdentifier returns 0 when the pack has no appfilter xml resource, and then
				// the asset file is opened.
				int appfilterid = iconPackres.getIdentifier("appfilter", "xml", packageName);
				if (appfilterid > 0) {
					xpp = iconPackres.getXml(appfilterid);
				} else {
					xpp = XmlPullParserFactory.newInstance().newPullParser();
					xpp.setInput(iconPackres.getAssets().open("appfilter.xml"), "utf-8");
				}
				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
					if (eventType != XmlPullParser.START_TAG)
						continue;
					if (xpp.getName().equals("iconback")) {
						// Each iconback attribute whose name starts with "img" and names a bitmap
						// drawable adds one back image.
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							Bitmap back = loadBitmap(xpp.getAttributeValue(i));
							if (xpp.getAttributeName(i).startsWith("img") && back != null)
								mBackImages.add(back);
						}
					} else if (xpp.getName().equals("iconmask")) {
						// Only the img1 attribute is read for the mask and for the front.
						mMaskImage = loadBitmap(xpp.getAttributeValue(null, "img1"));
					} else if (xpp.getName().equals("iconupon")) {
						mFrontImage = loadBitmap(xpp.getAttributeValue(null, "img1"));
					} else if (xpp.getName().equals("scale")) {
						// A missing or malformed factor throws, which ends the whole read in the
						// catch below.
						mFactor = Float.valueOf(xpp.getAttributeValue(null, "factor"));
					} else if (xpp.getName().equals("item")) {
						// A later item for the same component replaces the earlier one.
						mPackagesDrawables.put(xpp.getAttributeValue(null, "component"), xpp.getAttributeValue(null, "drawable"));
					}
				}
			} catch (Exception e) {
				// A pack that cannot be read maps no icons.
				e.printStackTrace();
			}
		}

		private Bitmap loadBitmap(String drawableName) {
			// Null when the name is null, is not found in the pack, or is not a BitmapDrawable.
			int id = drawableName == null ? 0 : iconPackres.getIdentifier(drawableName, "drawable", packageName);
			if (id > 0) {
				Drawable bitmap = iconPackres.getDrawable(id);
				if (bitmap instanceof BitmapDrawable)
					return ((BitmapDrawable) bitmap).getBitmap();
			}
			return null;
		}

		/**
		 * The pack's icon for that activity as its appfilter.xml maps it; one generated from the
		 * default icon when it maps none, since the icon cache takes no null.
		 */
		public Bitmap getIconForPackage(String appPackageName, String activityName, Bitmap defaultBitmap) {
			if (!mLoaded)
				load();
			// Builds the key in the same component form that appfilter.xml uses.
			String drawable = mPackagesDrawables.get("ComponentInfo{" + appPackageName + "/" + activityName + "}");
			Bitmap icon = drawable == null ? null : loadBitmap(drawable);
			return icon != null ? icon : generateBitmap(appPackageName, defaultBitmap);
		}

		/**
		 * The default icon on the pack's back, cut by its mask and under its front, at its scale.
		 * Without a back the default icon is given back.
		 */
		public Bitmap generateBitmap(String appPackageName, Bitmap defaultBitmap) {
			if (!mLoaded)
				load();
			if (mBackImages.isEmpty())
				return defaultBitmap;
			// The package name's hash picks the back, so an app always gets the same one: a hash
			// of -7 with 3 backs gives index 1.
			Bitmap backImage = mBackImages.get(Math.abs(appPackageName.hashCode()) % mBackImages.size());
			int w = backImage.getWidth(), h = backImage.getHeight();
			// The result always takes the back's size, whatever the default icon's size.
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(result);
			mCanvas.drawBitmap(backImage, 0, 0, null);
			// With a factor of 0.8 and a 192×192 back, the icon is scaled to 153×153 and drawn at
			// offset 19 on each axis.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(defaultBitmap, (int) (w * mFactor), (int) (h * mFactor), false);
			if (mMaskImage != null) {
				Bitmap mutableMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas maskCanvas = new Canvas(mutableMask);
				maskCanvas.drawBitmap(scaledBitmap, (w - scaledBitmap.getWidth()) / 2, (h - scaledBitmap.getHeight()) / 2, null);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// DST_OUT keeps the icon only where the stretched mask is transparent; opaque mask
				// pixels cut it away.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				maskCanvas.drawBitmap(Bitmap.createScaledBitmap(mMaskImage, w, h, false), 0, 0, paint);
				mCanvas.drawBitmap(mutableMask, 0, 0, null);
			} else {
				mCanvas.drawBitmap(scaledBitmap, (w - scaledBitmap.getWidth()) / 2, (h - scaledBitmap.getHeight()) / 2, null);
			}
			// The front is stretched to the back's size and drawn last, over the icon.
			if (mFrontImage != null)
				mCanvas.drawBitmap(Bitmap.createScaledBitmap(mFrontImage, w, h, false), 0, 0, null);
			return result;
		}
	}

	/**
	 * The installed icon packs by package name.
	 */
	public HashMap<String, IconPack> getAvailableIconPacks(boolean forceReload) {
		// Keyed by package name, so a pack that answers both intents appears only once.
		HashMap<String, IconPack> iconPacks = new HashMap<String, IconPack>();
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> themes = new ArrayList<ResolveInfo>();
		themes.addAll(pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA));
		themes.addAll(pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA));
		for (ResolveInfo ri : themes) {
			IconPack ip = new IconPack();
			ip.packageName = ri.activityInfo.packageName;
			ip.name = String.valueOf(ri.loadLabel(pm));
			iconPacks.put(ip.packageName, ip);
		}
		return iconPacks;
	}
}
