/*
 * Draws the overlay through an offscreen bitmap. Each dispatchDraw fills the bitmap with the dim
 * colour, has the drawer cut the circle at the target's current point, copies it to the canvas,
 * and then draws the title, text and button on top. Builder creates the view and sets the target,
 * texts and listener, and build attaches the view to the window's decor view and fades it in. hide
 * calls onShowcaseViewHide, fades out, detaches the view and calls onShowcaseViewDidHide. show
 * calls onShowcaseViewShow before its fade-in.
 */
package com.dratanex.suite.apps.organizer.showcaseview;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.showcaseview.targets.Target;

/**
 * A step of the first-run tour: laid over the activity's content, it dims it, leaves a clear
 * circle round the target, and shows a title, a text and a button that hides it.
 */
public class ShowcaseView extends RelativeLayout implements ShowcaseViewApi {

	private static final long FADE_DURATION = 300;

	private final ShowcaseDrawer mShowcaseDrawer;
	private final AnimationFactory mAnimationFactory = new AnimatorAnimationFactory();
	private final TextView mTitle, mText;
	private final Button mButton;
	private Target mTarget;
	private Point mPosition;
	private Bitmap mBitmapBuffer;
	private OnShowcaseEventListener mListener;
	private boolean mHideOnTouch = false, mBlockTouches = true;

	ShowcaseView(Activity activity, boolean newStyle) {
		super(activity);
		mShowcaseDrawer = new StandardShowcaseDrawer(getResources());
		LinearLayout texts = new LinearLayout(activity);
		texts.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(activity);
		mTitle.setId(R.id.showcase_title_text);
		mTitle.setTextAppearance(activity, R.style.TextAppearance_ShowcaseView_Title);
		mText = new TextView(activity);
		mText.setId(R.id.showcase_sub_text);
		mText.setTextAppearance(activity, R.style.TextAppearance_ShowcaseView_Detail);
		texts.addView(mTitle);
		texts.addView(mText);
		RelativeLayout.LayoutParams textsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textsParams.addRule(CENTER_VERTICAL);
		addView(texts, textsParams);
		// Inflated against this layout without attaching, so the layout's attributes resolve.
		// buttonParams then replaces the params when the button is added.
		mButton = (Button) LayoutInflater.from(activity).inflate(R.layout.showcase_button, this, false);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(ALIGN_PARENT_RIGHT);
		addView(mButton, buttonParams);
		mButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		// Applied after the drawer exists, because setStyle passes the colours to it.
		setStyle(R.style.ShowcaseView);
		setWillNotDraw(false);
	}

	void setShowcasePosition(Point point) {
		mPosition = point;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (getWidth() > 0 && getHeight() > 0) {
			// Reallocated only when the view size changes, such as on rotation, so ordinary
			// redraws reuse one ARGB_8888 buffer.
			if (mBitmapBuffer == null || mBitmapBuffer.getWidth() != getWidth() || mBitmapBuffer.getHeight() != getHeight())
				mBitmapBuffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// The target may have moved since it was set, so its point is read at each draw.
			if (mTarget != null)
				mPosition = mTarget.getPoint();
			// Refilled each frame so that an earlier circle does not stay cut after the target
			// moves.
			mShowcaseDrawer.erase(mBitmapBuffer);
			if (mPosition != null)
				mShowcaseDrawer.drawShowcase(mBitmapBuffer, mPosition.x, mPosition.y, 1f);
			mShowcaseDrawer.drawToCanvas(canvas, mBitmapBuffer);
		}
		// Children are drawn after the buffer, so the texts and button sit above the dim layer.
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A tap counts as outside when its distance from the centre exceeds the clear radius. For
		// example, with the centre at (100,100), a release at (160,180) is 100 px away, and it
		// hides the view when the radius is below 100.
		if (mHideOnTouch && event.getAction() == MotionEvent.ACTION_UP && mPosition != null
				&& Math.hypot(event.getX() - mPosition.x, event.getY() - mPosition.y) > mShowcaseDrawer.getBlockedRadius())
			hide();
		// Returning true consumes every touch on the overlay, so views beneath it get none while
		// blocking is on.
		return mBlockTouches;
	}

	public void hide() {
		if (mListener != null)
			mListener.onShowcaseViewHide(this);
		// Removal waits for the fade to finish, so the view stays attached while it fades.
		mAnimationFactory.fadeOutView(this, FADE_DURATION, new AnimationFactory.AnimationEndListener() {
			public void onAnimationEnd() {
				setVisibility(View.GONE);
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(ShowcaseView.this);
				if (mListener != null)
					mListener.onShowcaseViewDidHide(ShowcaseView.this);
			}
		});
	}

	public void show() {
		if (mListener != null)
			mListener.onShowcaseViewShow(this);
		// Made visible as the fade starts, with alpha at 0, so the overlay appears gradually.
		mAnimationFactory.fadeInView(this, FADE_DURATION, new AnimationFactory.AnimationStartListener() {
			public void onAnimationStart() {
				setVisibility(View.VISIBLE);
			}
		});
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void setStyle(int theme) {
		TypedArray styled = getContext().obtainStyledAttributes(theme, R.styleable.ShowcaseView);
		// Attributes missing from the style fall back to the built-in colours given here.
		mShowcaseDrawer.setBackgroundColour(styled.getColor(R.styleable.ShowcaseView_sv_backgroundColor, 0xb2000000));
		mShowcaseDrawer.setShowcaseColour(styled.getColor(R.styleable.ShowcaseView_sv_showcaseColor, 0xff33b5e5));
		styled.recycle();
		invalidate();
	}

	public void setContentText(CharSequence text) {
		mText.setText(text);
	}

	public void setContentTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setHideOnTouchOutside(boolean hideOnTouch) {
		mHideOnTouch = hideOnTouch;
	}

	public void setBlocksTouches(boolean blockTouches) {
		mBlockTouches = blockTouches;
	}

	public void setButtonPosition(RelativeLayout.LayoutParams lps) {
		mButton.setLayoutParams(lps);
	}

	public static class Builder {
		private final Activity mActivity;
		private final ShowcaseView mShowcaseView;

		public Builder(Activity activity, boolean newStyle) {
			mActivity = activity;
			mShowcaseView = new ShowcaseView(activity, newStyle);
		}

		/**
		 * The target is read at every draw, so it may move after build.
		 */
		public Builder setTarget(Target target) {
			mShowcaseView.mTarget = target;
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mShowcaseView.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mShowcaseView.setContentText(text);
			return this;
		}

		public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
			mShowcaseView.mListener = listener;
			return this;
		}

		/**
		 * Lays the overlay over the activity's content and shows it.
		 */
		public ShowcaseView build() {
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(mShowcaseView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Shown only after it is attached to the decor view, so the fade animates a view that
			// is already in the hierarchy.
			mShowcaseView.show();
			return mShowcaseView;
		}
	}
}
