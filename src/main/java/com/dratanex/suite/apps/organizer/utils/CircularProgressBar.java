/*
 * Draws a determinate ProgressBar as a ring inside a square: a full background circle, a progress
 * arc from the top, and a title and subtitle centred in the middle. Colours, stroke width and
 * texts come from the view's XML attributes, with colour resources and a 20 px stroke as defaults,
 * and both text sizes follow the stroke. setTitle, setSubTitle and setProgress request the redraw
 * through postInvalidate, which may be called from any thread.
 */
package com.dratanex.suite.apps.organizer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.dratanex.suite.apps.organizer.R;

/**
 * A ProgressBar drawn as a ring that fills with the progress, with a title and a subtitle in its
 * middle.
 */
public class CircularProgressBar extends ProgressBar {

	private String mTitle = "";
	private String mSubTitle = "";
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSubtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircle = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		// The horizontal style makes the bar determinate, so getProgress() and getMax() carry real
		// values.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar);
		// Stroke width in pixels; it also sets both text sizes below.
		int stroke = a.getDimensionPixelSize(R.styleable.CircularProgressBar_strokeWidth, 20);
		mBackgroundPaint.setColor(a.getColor(R.styleable.CircularProgressBar_backgroundColor, getResources().getColor(R.color.circular_progress_default_background)));
		mProgressPaint.setColor(a.getColor(R.styleable.CircularProgressBar_progressColor, getResources().getColor(R.color.circular_progress_default_progress)));
		mTitlePaint.setColor(a.getColor(R.styleable.CircularProgressBar_titleColor, getResources().getColor(R.color.circular_progress_default_title)));
		mSubtitlePaint.setColor(a.getColor(R.styleable.CircularProgressBar_subtitleColor, getResources().getColor(R.color.circular_progress_default_subtitle)));
		if (a.getString(R.styleable.CircularProgressBar_title) != null)
			mTitle = a.getString(R.styleable.CircularProgressBar_title);
		if (a.getString(R.styleable.CircularProgressBar_subtitle) != null)
			mSubTitle = a.getString(R.styleable.CircularProgressBar_subtitle);
		a.recycle();
		for (Paint paint : new Paint[] { mBackgroundPaint, mProgressPaint }) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
		}
		// With the default stroke of 20, the title is 60 px and the subtitle 20 px.
		mTitlePaint.setTextSize(3 * stroke);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mSubtitlePaint.setTextSize(stroke);
		mSubtitlePaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTitle(String title) {
		mTitle = title;
		postInvalidate();
	}

	public void setSubTitle(String subtitle) {
		mSubTitle = subtitle;
		postInvalidate();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Insetting by half the stroke keeps the ring inside the view: a 200 px square with a 20
		// px stroke draws its circle on the box from 10 to 190.
		float inset = mBackgroundPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		mCircle.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(mCircle, 0, 360, false, mBackgroundPaint);
		// The sweep starts at the top (-90 degrees) and turns clockwise; progress 25 of a max of
		// 100 sweeps 90 degrees, and a max of 0 sweeps nothing.
		canvas.drawArc(mCircle, -90, getMax() == 0 ? 0 : 360f * getProgress() / getMax(), false, mProgressPaint);
		// x is the centre because both paints align to CENTER; y is a baseline, so the title sits
		// just above the middle and the subtitle two of its text heights lower.
		canvas.drawText(mTitle, size / 2, size / 2, mTitlePaint);
		canvas.drawText(mSubTitle, size / 2, size / 2 + 2 * mSubtitlePaint.getTextSize(), mSubtitlePaint);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller of the two allowed sizes, used for both sides so the view stays square.
		int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		setMeasuredDimension(size, size);
	}
}
