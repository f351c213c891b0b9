/*
 * Gives the centre of a view, passed in or found by id in an activity, in window coordinates.
 */
package com.dratanex.suite.apps.organizer.showcaseview.targets;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * The centre of a view.
 */
public class ViewTarget implements Target {

	private final View mView;

	public ViewTarget(View view) {
		mView = view;
	}

	public ViewTarget(int viewId, Activity activity) {
		mView = activity.findViewById(viewId);
	}

	public Point getPoint() {
		int[] location = new int[2];
		mView.getLocationInWindow(location);
		// A 200×80 view at window (40, 300) gives (140, 340).
		return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
	}
}
