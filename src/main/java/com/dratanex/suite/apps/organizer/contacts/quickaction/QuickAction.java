/*
 * Builds a popup of tappable buttons from ActionItem objects and places it next to an anchor view.
 * Each addActionItem call inflates one button into the tracks container and wires its click to the
 * listener and to dismiss. show then measures the content, picks the side of the anchor that has
 * room, and positions one of the two arrows. Items should be added before show, because the
 * placement depends on the measured height.
 */
package com.dratanex.suite.apps.organizer.contacts.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.R;

/**
 * A popup by an anchor view with a button for each action item. A tap on one calls the listener
 * with that item's id and closes the popup.
 */
public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	private final Context mContext;
	private final View mRootView;
	private final ViewGroup mTrack;
	private OnActionItemClickListener mItemClickListener;

	public QuickAction(Context context) {
		super(context);
		mContext = context;
		// Inflated without a parent, so the popup's own WRAP_CONTENT size governs the layout.
		mRootView = LayoutInflater.from(context).inflate(R.layout.quickaction, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		setContentView(mRootView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable, so that a touch outside
		// the popup dismisses it.
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(final ActionItem action) {
		View container = LayoutInflater.from(mContext).inflate(R.layout.action_item, mTrack, false);
		((ImageView) container.findViewById(R.id.iv_icon)).setImageDrawable(action.getIcon());
		((TextView) container.findViewById(R.id.tv_title)).setText(action.getTitle());
		// The position is the child count before this view is added, so the first item gets 0, the
		// second 1, and so on.
		final int pos = mTrack.getChildCount();
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				dismiss();
			}
		});
		mTrack.addView(container);
	}

	/**
	 * Opens below the anchor, or above it when the screen has no room below, with the arrow at
	 * the touch point when one is given.
	 */
	public void show(View anchor, int[] touchPoint) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootHeight = mRootView.getMeasuredHeight();
		int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		// Example: an anchor bottom at 1700, a popup height of 300 and a screen height of 1920
		// give 2000 > 1920, so the popup opens above the anchor.
		boolean onTop = anchorRect.bottom + rootHeight > screenHeight;
		int arrowX = touchPoint != null ? touchPoint[0] : anchorRect.centerX();
		View arrow = mRootView.findViewById(onTop ? R.id.arrow_down : R.id.arrow_up);
		mRootView.findViewById(onTop ? R.id.arrow_up : R.id.arrow_down).setVisibility(View.INVISIBLE);
		arrow.setVisibility(View.VISIBLE);
		((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin = Math.max(0, arrowX - arrow.getMeasuredWidth() / 2);
		setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		// When the popup opens above, its bottom meets the anchor's top; when it opens below, its
		// top meets the anchor's bottom.
		showAtLocation(anchor, Gravity.NO_GRAVITY, 0, onTop ? anchorRect.top - rootHeight : anchorRect.bottom);
	}
}
