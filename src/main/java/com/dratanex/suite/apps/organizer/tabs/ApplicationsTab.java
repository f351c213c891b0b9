/*
 * A fragment for the applications list that either starts a background load or rebinds an adapter
 * that already exists, depending on whether the activity already holds one. Views, adapters and
 * settings live as fields on the shared MainTabActivity.mActivity, so static methods here and in
 * the other tab classes can reach them. The load thread queries launcher activities, sorts them
 * and passes them to LoadSavedData together with mHandler. The handler treats any message other
 * than -1 as a progress step. A message with what -1 marks completion: it binds the adapters for
 * this tab and for the contacts and bookmarks tabs, then hides the progress bar. Pull-to-refresh
 * recomputes cache sizes on a worker thread, then notifies the adapter on the UI thread.
 */
package com.dratanex.suite.apps.organizer.tabs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.dratanex.suite.apps.organizer.MainTabActivity;
import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.ApplicationsTableView;
import com.dratanex.suite.apps.organizer.data.LoadSavedData;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.showcaseview.OnShowcaseEventListener;
import com.dratanex.suite.apps.organizer.showcaseview.ShowcaseView;
import com.dratanex.suite.apps.organizer.showcaseview.targets.ActionViewTarget;
import com.dratanex.suite.apps.organizer.utils.CircularProgressBar;
import com.dratanex.suite.apps.organizer.utils.PullToRefreshListView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ApplicationsTab extends Fragment {

	/**
	 * Static so the static handler can update it. It is assigned in onCreateView, which must
	 * therefore run before any message reaches mHandler.
	 */
	public static CircularProgressBar mProgressDialog;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that initialises this
	 * class, and handleMessage runs on that thread.
	 */
	public static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The value -1 is the completion sentinel that reload sends after LoadData returns,
			// whether or not loading succeeded.
			if(msg.what == -1){
				try{
					initAdapter();
					ContactsTab.initAdapter();
					BookmarksTab.initAdapter();
					mProgressDialog.setVisibility(View.GONE);
				}
				catch(IllegalArgumentException e){
				}
			}
			else{
				// In a progress message, arg1 carries the total count and obj a label. For
				// example, with arg1 = 200 and progress at 50 after the increment, (100f/200)*50 =
				// 25, so the title becomes "25%".
				mProgressDialog.setMax(msg.arg1);
				mProgressDialog.incrementProgressBy(1);
				mProgressDialog.setSubTitle(String.valueOf(msg.obj));
				mProgressDialog.setTitle((int)((100f/msg.arg1)*mProgressDialog.getProgress())+"%");
			}			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.app_list_layout, container, false);
		((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView = (PullToRefreshListView) v.findViewById(android.R.id.list);

		((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {

				Runnable action = new Runnable() {

					public void run() {

						// Each application's cache size is recomputed off the UI thread. The
						// adapter is notified only afterwards, on the UI thread, because views may
						// only be touched there.
						for ( int i = 0; i < FoldersService.mApplications.size(); i++)
							FoldersService.mApplications.get(i).setCacheSize(MainTabActivity.mActivity.getBaseContext().getPackageManager());
						MainTabActivity.mActivity.runOnUiThread(new Runnable() {
							public void run() {
								((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView.notifyDataSetChanged();
								((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.onRefreshComplete();										
							}
						});
					}
				};

				new Thread(action).start();
			}
		});
		
		mProgressDialog = (CircularProgressBar) v.findViewById(R.id.circularprogressbar1);

		// A null adapter means the application data has never been loaded, so the progress bar is
		// shown and a full load starts. Otherwise the existing adapter is bound straight away.
		if (((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView == null) {
			mProgressDialog.setVisibility(View.VISIBLE);
			reload();
		}
		else{
			mProgressDialog.setVisibility(View.GONE);
			initAdapter();
		}

		return v;
	}

	/**
	 * Creates the adapter lazily, gives the list a layout animation, binds the adapter, and clears
	 * the pull-to-refresh state. mApplicationsListView must already be set, because unlike the
	 * other tabs this method does not check it for null.
	 */
	public static void initAdapter() {

		if (((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView == null) {
			((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView = new ApplicationsTableView(MainTabActivity.mActivity);
		}	
		
		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(MainTabActivity.mActivity, R.anim.layout_controller);
		((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.setLayoutAnimation(controller);
		((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.setAdapter(((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView);

		((MainTabActivity)MainTabActivity.mActivity).mApplicationsTableView.notifyDataSetChanged();
		((MainTabActivity)MainTabActivity.mActivity).mApplicationsListView.onRefreshComplete();	
	}

	/**
	 * Does the slow package query and data load on a new thread so the UI stays responsive.
	 * Results reach the UI only through mHandler and runOnUiThread.
	 */
	public void reload(){
		
		Thread thread = new Thread(){
			@Override
			public void run() {
				// Gives this worker thread a Looper, so that code run on it which creates a
				// Handler without passing one does not throw.
				Looper.prepare();

				PackageManager mPackageManager = MainTabActivity.mActivity.getBaseContext().getPackageManager();
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				// An intent with ACTION_MAIN and CATEGORY_LAUNCHER matches every activity that
				// appears in the launcher. Flags of 0 apply no extra filtering.
				List<ResolveInfo> mResolveInfo = mPackageManager.queryIntentActivities(mainIntent, 0);				
				// Sorts in place by the label the PackageManager reports for each activity.
				Collections.sort(mResolveInfo, new ResolveInfo.DisplayNameComparator(mPackageManager));

				try {
					// Parse or I/O failures are only printed, so the completion message below is
					// still sent and the UI leaves its loading state.
					LoadSavedData.LoadData(MainTabActivity.mActivity, mHandler, mResolveInfo, mPackageManager);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				mHandler.sendEmptyMessage(-1);

				MainTabActivity.mActivity.runOnUiThread(new Runnable() {
					public void run() {

						((MainTabActivity)MainTabActivity.mActivity).mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(true);
						((MainTabActivity)MainTabActivity.mActivity).mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(true);
						((MainTabActivity)MainTabActivity.mActivity).mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(true);
						((MainTabActivity)MainTabActivity.mActivity).mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(true);

						// The help overlay appears only while the "ApplicationsHelp" preference is
						// false, and an absent preference counts as false. The activity must
						// implement OnShowcaseEventListener, or the cast throws
						// ClassCastException.
						if(!((MainTabActivity)MainTabActivity.mActivity).settings.getBoolean("ApplicationsHelp", false))
							((MainTabActivity)MainTabActivity.mActivity).mShowcaseView = new ShowcaseView.Builder(MainTabActivity.mActivity, true)
							.setTarget(new ActionViewTarget(MainTabActivity.mActivity, ActionViewTarget.Type.HOME)).setContentTitle("Home Button")
							.setShowcaseEventListener((OnShowcaseEventListener)MainTabActivity.mActivity).setContentText("Contains options for Applications Tab and Folders Tab.").build();
					}
				});
			}
		};
		thread.start();
	}
}
