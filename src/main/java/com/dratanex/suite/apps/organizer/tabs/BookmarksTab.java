/*
 * A fragment that inflates the bookmarks list, records its ListView on the shared activity, and
 * binds a bookmarks adapter that is created only once and reused.
 */
package com.dratanex.suite.apps.organizer.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.bookmarks.BookmarksAdapter;

public class BookmarksTab extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.bookmarks_list_layout, container, false);
		((MainTabActivity)MainTabActivity.mActivity).mBookmarksListView = (ListView) v.findViewById(android.R.id.list);
		
		initAdapter();

		return v;
	}

	/**
	 * ApplicationsTab's handler also calls this when loading completes, possibly before this
	 * fragment has a view. In that case the adapter is still created but binding is skipped, and
	 * onCreateView binds it later.
	 */
	public static void initAdapter() {

		if (((MainTabActivity)MainTabActivity.mActivity).mBookmarksTableView == null) {
			((MainTabActivity)MainTabActivity.mActivity).mBookmarksTableView = new BookmarksAdapter(MainTabActivity.mActivity);
		}

		if (((MainTabActivity)MainTabActivity.mActivity).mBookmarksListView != null){	
			LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(MainTabActivity.mActivity, R.anim.layout_controller);
			((MainTabActivity)MainTabActivity.mActivity).mBookmarksListView.setLayoutAnimation(controller);
			((MainTabActivity)MainTabActivity.mActivity).mBookmarksListView.setAdapter(((MainTabActivity)MainTabActivity.mActivity).mBookmarksTableView);
		}
	}
}
