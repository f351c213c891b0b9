/*
 * Configures a newly placed home screen widget by letting the user pick one folder for it. Folder
 * names are read from default shared preferences, sorted without regard to case and listed;
 * tapping one stores the widget-to-folder link in preferences, gives the folder the widget id and
 * returns RESULT_OK. A cancelled result is set before the list is shown, so leaving by the close
 * button or back key cancels the placement. The close button plays a click animation and tints
 * itself, then finishes after 400 ms.
 */
package com.dratanex.suite.apps.organizer.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConfigWidget extends Activity implements Animation.AnimationListener {
	/**
	 * Set from the launch intent; while it equals INVALID_APPWIDGET_ID, taps on the list do
	 * nothing.
	 */
	private int widgetId = 0;
	private boolean mhasFocus;
	private Animation animClose;
	private Activity mActivity;
	private Context mContext;
	private ListView mListView;	
	private ImageView close;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;	
		mContext = getApplicationContext();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_config);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		close = (ImageView)findViewById(R.id.close);
		close.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
		close.setOnClickListener(new View.OnClickListener() { 
			public void onClick(final View v) {
				v.startAnimation(animClose);
				((ImageView)v).setColorFilter(Color.parseColor("#a53138"), PorterDuff.Mode.SRC_ATOP);
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						((ImageView)v).setColorFilter( null );
						finish();
					}
				}, 400);	
            }
		});	
				
		animClose = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
		animClose.setAnimationListener(this);
		
		final Intent launchIntent = getIntent();
		final Bundle extras = launchIntent.getExtras();
		// Without extras there is no widget id to answer for, so the screen closes before building
		// the list.
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			final Intent cancelResultValue = new Intent();
			cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// Recorded first so that any exit before a folder is picked reports cancellation for
			// this widget id.
			setResult(RESULT_CANCELED, cancelResultValue);
		} else {
			finish();
			return;
		}
			
		final ArrayList<String> mFoldersList = new ArrayList<String>();
		if(!mFoldersList.isEmpty()) {
			mFoldersList.clear();
		}
					
		// Folder names are stored as a count under "Categories_size" plus one key per index,
		// "Categories_0", "Categories_1" and so on.
		for(int i=0; i<settings.getInt("Categories_size", 0); i++) {
			mFoldersList.add(settings.getString("Categories_" + i, null));
		}
					
		// Case-insensitive order lists "apps", "Games", "tools" in that order instead of putting
		// capitals first.
		Collections.sort(mFoldersList, String.CASE_INSENSITIVE_ORDER);
			
		this.mListView = (ListView) findViewById(R.id.listview);
		this.mListView.setAdapter(new ImageAdapter(this, mFoldersList));
		this.mListView.requestFocus();
		this.mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
				if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {	

					// Scans the listed folders for one whose name matches the tapped entry and
					// whose first widget code is not -1, meaning it already has a widget; the
					// screen then stays open with a toast.
					for(int i=0; i<mFoldersList.size(); i++) {
						if(FoldersService.mFolders.containsKey(mFoldersList.get(i))
							&& FoldersService.mFolders.get( mFoldersList.get(i)).mName.equals(mFoldersList.get(position)) 
							&& FoldersService.mFolders.get( mFoldersList.get(i)).mWidgetCode[0] != -1) {
							Toast.makeText(mActivity, "Folder Widget already active", Toast.LENGTH_LONG).show();
							return;
						} 
					}
					
					// For widget id 42 this stores the folder name under "42_FolderID".
					editor.putString(widgetId + "_FolderID", mFoldersList.get(position));
					editor.commit();
					if(FoldersService.mFolders.containsKey(mFoldersList.get(position))) {
						// Only the first slot of mWidgetCode is written, and only for a folder
						// present in the service map; the folder then redraws its widget.
						FoldersService.mFolders.get(mFoldersList.get(position)).mWidgetCode[0] = widgetId;
						FoldersService.mFolders.get(mFoldersList.get(position)).RefreshWidget(mContext);
					}
						
					final Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					setResult(RESULT_OK, resultValue);
						
					finish();
				}
			}
		});
	}
	
	/**
	 * Returns true if FoldersService appears among the running services; otherwise it asks for the
	 * service to start and returns false, so false means "was not running when checked".
	 */
	public boolean isServiceRunning(final Activity mActivity) {
		final ActivityManager manager = (ActivityManager) mActivity.getSystemService(ACTIVITY_SERVICE);
		final List<RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
			
		for (final RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(FoldersService.class.getName())) {
				return true;
			}
		}
			
		Intent service = new Intent(mActivity, FoldersService.class);
		startService(service);
		return false;
	}
		
	public class ImageAdapter extends BaseAdapter {
		List <String> itemList;
		private LayoutInflater mInflater;

		public ImageAdapter(final Context context, List<String> mAppsInFolder) {
			mInflater = LayoutInflater.from(context);
			this.itemList = mAppsInFolder;
		}
		
		public int getCount() {
			return itemList.size();
		}

		public Object getItem(final int position) {
			return itemList.get(position);
		}

		/**
		 * Every row reports id 0; the click handler works from the position instead.
		 */
		public long getItemId(final int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);     
			title_params.setMargins(40, 0, 0, 0); 

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.widget_config_content, null);
				// Each new row is given a fixed height of 130 pixels and full width.
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 130));
				holder.title = (TextView)convertView.findViewById(R.id.app_label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(itemList.get(position));
			holder.title.setGravity(Gravity.LEFT);
			return convertView;
		}
		
		class ViewHolder {
			TextView title;
		}
	}

	/**
	 * The close animation needs no end handling, since the close handler finishes after its own
	 * 400 ms delay.
	 */
	public void onAnimationEnd(Animation animation) {}

	public void onAnimationRepeat(Animation animation) {}

	public void onAnimationStart(Animation animation) {}
	
	/**
	 * Back finishes the screen, leaving the cancelled result in place; returning true for every
	 * key means no key reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
	}

}
