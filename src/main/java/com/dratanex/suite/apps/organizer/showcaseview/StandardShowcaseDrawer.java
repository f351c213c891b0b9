/*
 * Works on the bitmap passed in by the overlay. erase fills it with the background colour, and
 * drawShowcase paints the ring's circle and then clears a smaller circle inside it. drawToCanvas
 * copies the result out. The ring is visible only as the band between the outer radius and the
 * inner radius.
 */
package com.dratanex.suite.apps.organizer.showcaseview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.dratanex.suite.apps.organizer.R;

/**
 * Dims the whole buffer and cuts a clear circle, ringed in the showcase colour, round the target.
 */
class StandardShowcaseDrawer implements ShowcaseDrawer {

	private final Paint mEraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius, mOuterRadius;
	private int mBackgroundColour;

	StandardShowcaseDrawer(Resources resources) {
		mRadius = resources.getDimension(R.dimen.showcase_radius);
		mOuterRadius = resources.getDimension(R.dimen.showcase_radius_outer);
		// CLEAR mode writes transparent pixels, so the inner circle shows the content beneath the
		// overlay.
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void erase(Bitmap bitmapBuffer) {
		bitmapBuffer.eraseColor(mBackgroundColour);
	}

	public void drawShowcase(Bitmap buffer, float x, float y, float showcaseAreaScaling) {
		Canvas canvas = new Canvas(buffer);
		canvas.drawCircle(x, y, mOuterRadius * showcaseAreaScaling, mRingPaint);
		// Must come after the ring; otherwise the ring would paint over the cleared hole.
		canvas.drawCircle(x, y, mRadius * showcaseAreaScaling, mEraserPaint);
	}

	public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
		canvas.drawBitmap(bitmapBuffer, 0, 0, null);
	}

	public void setShowcaseColour(int color) {
		mRingPaint.setColor(color);
	}

	public void setBackgroundColour(int showcaseColor) {
		mBackgroundColour = showcaseColor;
	}

	/**
	 * Touches within this inner radius count as on the target when the overlay decides whether to
	 * hide on touch.
	 */
	public float getBlockedRadius() {
		return mRadius;
	}

	public int getShowcaseWidth() {
		return (int) (mOuterRadius * 2);
	}

	public int getShowcaseHeight() {
		return (int) (mOuterRadius * 2);
	}
}
