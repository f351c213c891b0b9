/*
 * Public controls for a showcase overlay: showing or hiding it, its style, title and text, touch
 * handling and the placement of its button.
 */
package com.dratanex.suite.apps.organizer.showcaseview;

import android.widget.RelativeLayout;

public interface ShowcaseViewApi {

	void hide();

	void show();

	boolean isShowing();

	void setStyle(int theme);

	void setContentText(CharSequence text);

	void setContentTitle(CharSequence title);

	void setHideOnTouchOutside(boolean hideOnTouch);

	void setBlocksTouches(boolean blockTouches);

	void setButtonPosition(RelativeLayout.LayoutParams lps);
}
