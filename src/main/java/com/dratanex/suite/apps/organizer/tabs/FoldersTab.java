/*
 * A fragment that inflates the folders list, records its ListView on the shared activity, and
 * binds a folders adapter kept on the activity so it survives when the fragment's view is
 * recreated. While the "FoldersHelp" preference is unset or false, it schedules a help overlay one
 * second later. The overlay highlights the icon view inside the list row at position 1, with the
 * activity as its event listener.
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
import com.dratanex.suite.apps.organizer.folders.FoldersTableView;
import com.dratanex.suite.apps.organizer.showcaseview.OnShowcaseEventListener;
import com.dratanex.suite.apps.organizer.showcaseview.ShowcaseView;
import com.dratanex.suite.apps.organizer.showcaseview.targets.ViewTarget;

public class FoldersTab extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 
		View v = inflater.inflate(R.layout.folder_list_layout, container, false);
		((MainTabActivity)MainTabActivity.mActivity).mFoldersListView = (ListView) v.findViewById(android.R.id.list);
	            
        // Created only on first use. Later calls reuse the same adapter and bind it to the new
        // ListView.
        if (((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView == null) {
        	((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView = new FoldersTableView((MainTabActivity)MainTabActivity.mActivity);
        }		
        
        // The layout animation is set before the adapter, so it applies when the rows are first
        // laid out.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(MainTabActivity.mActivity, R.anim.layout_controller);
		((MainTabActivity)MainTabActivity.mActivity).mFoldersListView.setLayoutAnimation(controller);
		((MainTabActivity)MainTabActivity.mActivity).mFoldersListView.setAdapter(((MainTabActivity)MainTabActivity.mActivity).mFoldersTableView);

		// The help overlay is delayed by 1000 ms so list rows exist before one is looked up. The
		// Handler is created here and so posts to this thread's Looper.
		if(!((MainTabActivity)MainTabActivity.mActivity).settings.getBoolean("FoldersHelp", false))
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() { 
					((MainTabActivity)MainTabActivity.mActivity).mShowcaseView = null;
					
					// Targets the app_icon view in the row that getViewByPosition returns for
					// position 1. The overlay reports its events to the activity, which must
					// implement OnShowcaseEventListener.
					ViewTarget target = new ViewTarget(((MainTabActivity)MainTabActivity.mActivity).getViewByPosition(1, ((MainTabActivity)MainTabActivity.mActivity).mFoldersListView).findViewById(R.id.app_icon));
					((MainTabActivity)MainTabActivity.mActivity).mShowcaseView = new ShowcaseView.Builder(MainTabActivity.mActivity, true)
					.setTarget(target).setContentTitle("Folder Icon")
					.setShowcaseEventListener((OnShowcaseEventListener)MainTabActivity.mActivity).setContentText("Click to change Folder icon.").build();
				}
			}, 1000);
		        
        return v;
	}
    
}
