package com.dratanex.suite.apps.organizer.showcaseview;

/**
 * Hears a showcase overlay show, start to hide, and leave the screen.
 */
public interface OnShowcaseEventListener {

	public void onShowcaseViewHide(ShowcaseView showcaseView);

	public void onShowcaseViewDidHide(ShowcaseView showcaseView);

	public void onShowcaseViewShow(ShowcaseView showcaseView);
}
