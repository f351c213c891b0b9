/*
 * Animations the showcase view delegates: fading a view in or out over a duration with start or
 * end callbacks, and moving its target to a point.
 */
package com.dratanex.suite.apps.organizer.showcaseview;

import android.graphics.Point;
import android.view.View;

interface AnimationFactory {

	public interface AnimationStartListener {

		void onAnimationStart();

	}

	public interface AnimationEndListener {

		void onAnimationEnd();

	}

	void fadeInView(View view, long duration, AnimationStartListener listener);

	void animateTargetToPoint(ShowcaseView showcaseView, Point point);

	void fadeOutView(View view, long duration, AnimationEndListener listener);
}
