package com.dratanex.suite.apps.organizer.showcaseview.targets;

import android.graphics.Point;

/**
 * The point that a step of the tour showcases, in window coordinates.
 */
public interface Target {
	Point getPoint();
}
