/*
 * Tracks a touch that begins while the first row is showing; as it moves, the header is pulled
 * into view by raising its top padding, and its arrow and label flip once the pull passes the
 * header's height. Letting go past that height locks the header open, stamps the time and calls
 * the listener. Until onRefreshComplete() runs, new touches start no pull, while the list keeps
 * scrolling as usual.
 */
package com.dratanex.suite.apps.organizer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * A ListView whose header, pulled down past its own height and let go, shows that it is
 * refreshing and calls OnRefreshListener.onRefresh(). onRefreshComplete() puts the header back.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private View mHeader;
	private TextView mText, mUpdatedAt;
	private ImageView mImage;
	private View mProgress;
	private int mHeaderHeight;
	/**
	 * Y of the touch that began the pull, or -1 when no pull is being tracked.
	 */
	private float mDownY = -1;
	private boolean mRefreshing = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mText = (TextView) mHeader.findViewById(R.id.pull_to_refresh_text);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.pull_to_refresh_updated_at);
		mImage = (ImageView) mHeader.findViewById(R.id.pull_to_refresh_image);
		mProgress = mHeader.findViewById(R.id.pull_to_refresh_progress);
		// Measured once here; its height is both the hidden offset and the pull threshold.
		mHeader.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		mHeaderHeight = mHeader.getMeasuredHeight();
		// Not selectable, so taps on the header are never item clicks.
		addHeaderView(mHeader, null, false);
		// Starts with the header hidden above the list.
		onRefreshComplete();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mProgress.setVisibility(View.GONE);
		mImage.setVisibility(View.VISIBLE);
		mImage.setRotation(0);
		mText.setText(R.string.pull_to_refresh_pull_label);
		// A top padding of minus the header's height hides it.
		mHeader.setPadding(0, -mHeaderHeight, 0, 0);
	}

	/**
	 * A row takes the touch down, so it is noted here before the list takes over the pull.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mRefreshing && event.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mRefreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0) {
					int pulled = (int) (event.getY() - mDownY);
					// Padding runs from -height up to +height: with a 60 px header, a 90 px pull
					// gives 30, and any pull beyond 120 gives 60.
					mHeader.setPadding(0, Math.min(pulled, 2 * mHeaderHeight) - mHeaderHeight, 0, 0);
					mImage.setRotation(pulled > mHeaderHeight ? 180 : 0);
					mText.setText(pulled > mHeaderHeight ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The release uses the same threshold as the arrow flip, and a cancelled touch is
				// treated the same way.
				if (mDownY >= 0 && event.getY() - mDownY > mHeaderHeight) {
					mRefreshing = true;
					// Padding 0 keeps the header fully in view while refreshing.
					mHeader.setPadding(0, 0, 0, 0);
					mImage.setVisibility(View.GONE);
					mProgress.setVisibility(View.VISIBLE);
					mText.setText(R.string.pull_to_refresh_refreshing_label);
					mUpdatedAt.setText(DateFormat.getTimeInstance().format(new Date()));
					if (mOnRefreshListener != null)
						mOnRefreshListener.onRefresh();
				} else if (mDownY >= 0) {
					// A pull that was too short snaps the header back.
					onRefreshComplete();
				}
				mDownY = -1;
				break;
			}
		}
		// The list still receives every event, so scrolling works as usual.
		return super.onTouchEvent(event);
	}
}
