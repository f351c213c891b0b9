package com.dratanex.suite.apps.organizer.showcaseview.targets;

import android.app.Activity;
import android.graphics.Point;

/**
 * A part of the activity's action bar, found through the platform action bar's reflector.
 */
public class ActionViewTarget implements Target {

	public enum Type {
		HOME
	}

	private final Reflector mReflector;

	public ActionViewTarget(Activity activity, Type type) {
		mReflector = new ActionBarReflector(activity);
	}

	public Point getPoint() {
		return new ViewTarget(mReflector.getHomeButton()).getPoint();
	}
}
