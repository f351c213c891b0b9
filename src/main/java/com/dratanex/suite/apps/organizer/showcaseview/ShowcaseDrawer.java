/*
 * Rendering contract for a showcase: draw or erase it in an offscreen bitmap, copy that bitmap to
 * a canvas, set colours, and report its size and blocked radius.
 */
package com.dratanex.suite.apps.organizer.showcaseview;

import android.graphics.Bitmap;
import android.graphics.Canvas;

interface ShowcaseDrawer {

	void erase(Bitmap bitmapBuffer);

	void drawShowcase(Bitmap buffer, float x, float y, float showcaseAreaScaling);

	void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer);

	void setShowcaseColour(int color);

	void setBackgroundColour(int showcaseColor);

	float getBlockedRadius();

	int getShowcaseWidth();

	int getShowcaseHeight();

}
