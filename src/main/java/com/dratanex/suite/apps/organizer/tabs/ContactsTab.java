/*
 * A fragment that inflates the contacts list, records its ListView on the shared activity, and
 * binds a contacts adapter that is created once and reused. initAdapter is static so the
 * applications tab can call it when its load finishes. On first use, a help overlay is scheduled
 * to point at a view inside one of the list rows.
 */
package com.dratanex.suite.apps.organizer.tabs;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.contacts.ContactsAdapter;
import com.dratanex.suite.apps.organizer.showcaseview.OnShowcaseEventListener;
import com.dratanex.suite.apps.organizer.showcaseview.ShowcaseView;
import com.dratanex.suite.apps.organizer.showcaseview.targets.ViewTarget;

public class ContactsTab extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.contacts_list_layout, container, false);
		((MainTabActivity)MainTabActivity.mActivity).mContactsListView = (ListView) v.findViewById(android.R.id.list);
		
		initAdapter();

		return v;
	}

	/**
	 * Creating the adapter and binding it are separate steps. The adapter can exist before this
	 * fragment's view does, and binding waits until onCreateView has set mContactsListView.
	 */
	public static void initAdapter() {

		if (((MainTabActivity)MainTabActivity.mActivity).mContactsTableView == null) {
			((MainTabActivity)MainTabActivity.mActivity).mContactsTableView = new ContactsAdapter(MainTabActivity.mActivity);
		}

		if (((MainTabActivity)MainTabActivity.mActivity).mContactsListView != null){
			
			LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(MainTabActivity.mActivity, R.anim.layout_controller);
			((MainTabActivity)MainTabActivity.mActivity).mContactsListView.setLayoutAnimation(controller);
			
			((MainTabActivity)MainTabActivity.mActivity).mContactsListView.setAdapter(((MainTabActivity)MainTabActivity.mActivity).mContactsTableView);
			
			// Runs only while the "ContactsHelp" preference is false. The 1000 ms delay gives the
			// list time to lay out its rows before one is targeted. The new Handler posts to the
			// Looper of the calling thread.
			if(!((MainTabActivity)MainTabActivity.mActivity).settings.getBoolean("ContactsHelp", false))
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() { 
						((MainTabActivity)MainTabActivity.mActivity).mShowcaseView = null;
						
						// Targets the birthday view inside the row that getViewByPosition returns
						// for position 1. With no row there, findViewById would be called on null.
						ViewTarget target = new ViewTarget(((MainTabActivity)MainTabActivity.mActivity).getViewByPosition(1, ((MainTabActivity)MainTabActivity.mActivity).mContactsListView).findViewById(R.id.birthday));
						((MainTabActivity)MainTabActivity.mActivity).mShowcaseView = new ShowcaseView.Builder(MainTabActivity.mActivity, true)
						.setTarget(target).setContentTitle("Contact")
						.setShowcaseEventListener((OnShowcaseEventListener)MainTabActivity.mActivity).setContentText("Click to set Folder.").build();
					}
				}, 1000);
		}
	}
	
}
