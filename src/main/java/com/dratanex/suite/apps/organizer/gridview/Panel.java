/*
 * Toggles its content view with a fade each time the handle is tapped. When both handle drawables
 * are styled, it also swaps the handle's background to match. The duration and drawables come from
 * XML attributes, and the duration defaults to 300 ms.
 */
package com.dratanex.suite.apps.organizer.gridview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.dratanex.suite.apps.organizer.R;

/**
 * A sliding panel: its handle (R.id.panelHandle) shows or hides its content (R.id.panelContent).
 * mContent is the content of the panel on screen.
 */
public class Panel extends LinearLayout {

	/**
	 * Static and reassigned in each onFinishInflate, so with several panels it refers to the last
	 * one inflated.
	 */
	public static View mContent;
	private View mHandle;
	private int mDuration;
	private int mOpenedHandle, mClosedHandle;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 300);
		mOpenedHandle = a.getResourceId(R.styleable.Panel_openedHandle, 0);
		mClosedHandle = a.getResourceId(R.styleable.Panel_closedHandle, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = findViewById(R.id.panelContent);
		mHandle = findViewById(R.id.panelHandle);
		mHandle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The panel opens when the content was GONE or INVISIBLE before the tap.
				boolean open = mContent.getVisibility() != View.VISIBLE;
				mContent.setVisibility(open ? View.VISIBLE : View.GONE);
				Animation fade = open ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
				fade.setDuration(mDuration);
				mContent.startAnimation(fade);
				if (mOpenedHandle != 0 && mClosedHandle != 0)
					mHandle.setBackgroundResource(open ? mOpenedHandle : mClosedHandle);
			}
		});
	}
}
