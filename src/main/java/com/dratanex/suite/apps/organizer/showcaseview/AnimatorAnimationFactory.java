/*
 * Implements the overlay's fades as ObjectAnimator runs on the view's alpha. A fade-in calls back
 * when it starts and a fade-out calls back when it ends. Moving the target is not animated: it
 * just sets the new point.
 */
package com.dratanex.suite.apps.organizer.showcaseview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;

/**
 * Fades with property animators.
 */
class AnimatorAnimationFactory implements AnimationFactory {

	public void fadeInView(View view, long duration, final AnimationStartListener listener) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
		// The listener runs as the fade-in begins, so the view can be made visible while its alpha
		// rises from 0.
		oa.setDuration(duration).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animator) {
				listener.onAnimationStart();
			}
		});
		oa.start();
	}

	public void animateTargetToPoint(ShowcaseView showcaseView, Point point) {
		showcaseView.setShowcasePosition(point);
	}

	public void fadeOutView(View view, long duration, final AnimationEndListener listener) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
		oa.setDuration(duration).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				listener.onAnimationEnd();
			}
		});
		oa.start();
	}
}
