/*
 * Runs the organizer's main screen: four fragment tabs (applications, folders, contacts,
 * bookmarks), a slide menu whose items depend on the current tab, and an action bar whose home
 * button opens that menu. Slide menu choices either re-sort and filter the shared
 * FoldersService.mApplications list, start a cache clean through CacheManager, or add, rename and
 * delete folders through SaveData. Cache cleaning reports back through the CacheManager callbacks,
 * which drive a progress dialog and a list refresh. Results from other activities remove an
 * uninstalled app (request 1) or set a contact picture from a picked image (request 2). A tutorial
 * chain of ShowcaseView overlays advances each time one overlay hides.
 */
package com.dratanex.suite.apps.organizer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.applications.ApplicationsTableView;
import com.dratanex.suite.apps.organizer.bookmarks.BookmarksAdapter;
import com.dratanex.suite.apps.organizer.contacts.ContactsAdapter;
import com.dratanex.suite.apps.organizer.data.SaveData;
import com.dratanex.suite.apps.organizer.folders.FoldersTableView;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.showcaseview.OnShowcaseEventListener;
import com.dratanex.suite.apps.organizer.showcaseview.ShowcaseView;
import com.dratanex.suite.apps.organizer.showcaseview.targets.ViewTarget;
import com.dratanex.suite.apps.organizer.slidemenu.OnSlideMenuItemClickListener;
import com.dratanex.suite.apps.organizer.slidemenu.SlideMenu;
import com.dratanex.suite.apps.organizer.tabs.ApplicationsTab;
import com.dratanex.suite.apps.organizer.tabs.BookmarksTab;
import com.dratanex.suite.apps.organizer.tabs.ContactsTab;
import com.dratanex.suite.apps.organizer.tabs.FoldersTab;
import com.dratanex.suite.apps.organizer.tabs.PreferencesTab;
import com.dratanex.suite.apps.organizer.utils.CacheManager;
import com.dratanex.suite.apps.organizer.utils.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself as the listener for slide menu clicks, cache clean events and showcase events,
 * so all three arrive as callbacks on this activity.
 */
public class MainTabActivity extends FragmentActivity implements OnSlideMenuItemClickListener, CacheManager.OnActionListener, OnShowcaseEventListener{
	
	public FragmentTabHost mTabHost;
	
	/**
	 * Assigned in onCreate and cast back to MainTabActivity throughout, so it refers to the most
	 * recently created instance rather than necessarily this one.
	 */
	public static Activity mActivity;
	
	/**
	 * Milliseconds; passed to every slide menu init and also used as the base of the delay in
	 * CleanCache.
	 */
	private final int ANIMATION_TIME = 200;
	
	private SlideMenu mSlideMenu;
	
	/**
	 * Positions in FoldersService.mApplications that the current filter hides. sort rebuilds it
	 * after reordering, so the indices hold only until the list is sorted or changed again.
	 */
	public List<Integer> mHiddenItems = new ArrayList<Integer>();
	
	public BookmarksAdapter mBookmarksTableView;
	
	public ListView mBookmarksListView;
	
	public ContactsAdapter mContactsTableView;
	
	public ListView mContactsListView;
	
	public PullToRefreshListView mApplicationsListView;
	
	public FoldersTableView mFoldersTableView;
	
	public ListView mFoldersListView;
	
	public SharedPreferences settings; //Preferences
	public SharedPreferences.Editor editor;
	
	private AlertDialog mAlertDialog;

	private AlertDialog.Builder mEditTextDialog;
	private FrameLayout mEditTextLayout;
	private EditText mEditText;
	
	public ApplicationsTableView mApplicationsTableView;
		
	/**
	 * Indices 0 to 6 match the item IDs 0 to 6. The items are built once in SlideMenu_Setup and
	 * reused each time SlideMenu_Change rebuilds the menu.
	 */
	SlideMenu.SlideMenuItem[] item = new SlideMenu.SlideMenuItem[7];
	
	/**
	 * Remembers the last filter picked from the slide menu so that onResume can apply it again.
	 */
	public int AppsTab_Option = APP_SHOW_ALL;
	public static final int APP_SHOW_NO_FOLDER = 1;
	/**
	 * Serve both as slide menu item IDs and, for the first three, as sort codes. CLEAN_CACHE and
	 * the folder codes are only ever menu IDs.
	 */
	static final int APPS_WITH_CACHE = 2, APP_SHOW_ALL = 0, CLEAN_CACHE = 3, ADD_FOLDER = 4, REMOVE_FOLDER = 5, RENAME_FOLDER = 6;
	/**
	 * Operation codes passed to AddFolder and on to SaveData.RenameOrAddOrDelete.
	 */
	static final int CODE_ADD = 0, CODE_RENAME = 1, CODE_DELETE = 2;
	
	//Cache Manager
	private CacheManager mCacheManager;
	/**
	 * Created per CleanCache call and set to null once the clean has been started.
	 */
	Handler mCacheHandler;
	Runnable mCacheRunnable;
	
	/**
	 * Shown by onCleanStarted and dismissed by onCleanCompleted.
	 */
	public static ProgressDialog progressDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the slideMenu view and a FragmentTabHost with
        // android.R.id.tabhost, because both are cast directly below.
        setContentView(R.layout.preferences_layout);
        
        // Must be set before the next line, which reads preferences through mActivity.
        mActivity = this;
       
       settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
       // One shared editor, used later by the tutorial to commit its help-done flags.
       editor = settings.edit();
	   
//SlideMenu Setup
        
    	mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		// SlideMenu_Setup must run before SlideMenu_Change on the next call, which adds entries
		// from the item array.
		mSlideMenu.init(this, R.menu.menu, this, ANIMATION_TIME);
		SlideMenu_Setup();
		
		 // getActionBar exists only from Honeycomb onward. The home button it enables is handled
		 // in onOptionsItemSelected, where it opens the slide menu.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        ActionBar actionBar = this.getActionBar();
					if(actionBar!=null){
					actionBar.setHomeButtonEnabled(true);
					actionBar.setDisplayHomeAsUpEnabled(true);
			        }
		}	
		 // Loads the Applications menu to match tab 0, which is selected below.
		 SlideMenu_Change("Applications");
		 
	//Tabs
	    mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must come before addTab.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		
		// Tab tags are the strings SlideMenu_Change compares against, so renaming a tag would
		// leave that tab with an empty menu.
		mTabHost.addTab(mTabHost.newTabSpec("Applications").setIndicator("Applications",getResources().getDrawable(R.drawable.ic_tab_applications)),ApplicationsTab.class, null);		 
		mTabHost.addTab(mTabHost.newTabSpec("Folders").setIndicator("Folders",getResources().getDrawable(R.drawable.ic_tab_folders)), FoldersTab.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Contacts").setIndicator("Contacts",getResources().getDrawable(R.drawable.ic_tab_contacts)), ContactsTab.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Bookmarks").setIndicator("Bookmarks",getResources().getDrawable(R.drawable.ic_tab_bookmarks)), BookmarksTab.class, null);
		
		
		
		// Restyles each indicator, which assumes every tab view holds a TextView with
		// android.R.id.title.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++)
		{
		    TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); 
		    tv.setTextSize(12);
		    tv.setTextColor(getResources().getColor(android.R.color.black));
		    tv.setPadding(0, 0, 0, 5);
		    tv.setShadowLayer(1, 1, 1, Color.GRAY );
		    mTabHost.getTabWidget().getChildAt(i).setBackground(getResources().getDrawable(R.drawable.ic_placeholder));
		}
        // Disables Tabs buttons on Tab create
		mTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(false);
		// Only indices 0 to 3 exist; adding or removing a tab requires these lines to change as
		// well.
		mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
		mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
		mTabHost.getTabWidget().getChildTabViewAt(3).setEnabled(false);
				
//Cache Cleaner 
		mCacheManager = new CacheManager();
		// After this, each cleanCache call on this manager reports to onCleanStarted and
		// onCleanCompleted here.
		mCacheManager.setOnActionListener(this);
		
//Progress Dialog
        progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touching outside the dialog does not close it, so it stays up until onCleanCompleted
		// dismisses it.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle(R.string.cleaning_cache);
		progressDialog.setMessage(getString(R.string.cleaning_in_progress));
		
		// On each tab switch, every tab gets the plain background, then the new current tab gets
		// the selected one, and the slide menu is rebuilt for the new tag.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
					mTabHost.getTabWidget().getChildAt(i).setBackground(getResources().getDrawable(R.drawable.ic_placeholder));
				}

				
				// Inside this callback getCurrentTab already returns the newly chosen tab.
				mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackground(getResources().getDrawable(R.drawable.ic_tab_selected));
				
				SlideMenu_Change(tabId);
			}
		});
		// Tab 0 may already be current from the first addTab, in which case the listener does not
		// run. The next line therefore highlights tab 0 directly.
		mTabHost.setCurrentTab(0);
		
		mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackground(getResources().getDrawable(R.drawable.ic_tab_selected));
	}
    
    /**
     * Builds the seven menu entries. Each mID is one of the constants that onSlideMenuItemClick
     * switches on.
     */
    public void SlideMenu_Setup()
    {
    	//Slide Menu Options
    			item[0] = new SlideMenu.SlideMenuItem();
    			item[0].mID = APP_SHOW_ALL;
    			item[0].mICON = getResources().getDrawable(R.drawable.ic_show_all);
    			item[0].mLABEL = "Show All";
    			
    			item[1] = new SlideMenu.SlideMenuItem();
    			item[1].mID = APP_SHOW_NO_FOLDER;
    			item[1].mICON = getResources().getDrawable(R.drawable.ic_show_nolabel);
    			item[1].mLABEL = "Show no Folder";
    			
    			item[2] = new SlideMenu.SlideMenuItem();
    			item[2].mID = APPS_WITH_CACHE;
    			item[2].mICON = getResources().getDrawable(R.drawable.ic_cache_list);
    			item[2].mLABEL = "Apps with Cache";
    			
    			item[3] = new SlideMenu.SlideMenuItem();
    			item[3].mID = CLEAN_CACHE;
    			item[3].mICON = getResources().getDrawable(R.drawable.ic_cache_cleaner);
    			item[3].mLABEL = "Clean Cache";
    			
    			item[4] = new SlideMenu.SlideMenuItem();
    			item[4].mID = ADD_FOLDER;
    			item[4].mICON = getResources().getDrawable(R.drawable.icon_btn_add_folder);
    			item[4].mLABEL = "Add New Folder";
    			
    			item[5] = new SlideMenu.SlideMenuItem();
    			item[5].mID = REMOVE_FOLDER;
    			item[5].mICON = getResources().getDrawable(R.drawable.icon_btn_remove_folder);
    			item[5].mLABEL = "Remove a Folder";
    			
    			item[6] = new SlideMenu.SlideMenuItem();
    			item[6].mID = RENAME_FOLDER;
    			item[6].mICON = getResources().getDrawable(R.drawable.icon_btn_rename_folder);
    			item[6].mLABEL = "Rename a Folder";
    }
    
    /**
     * Re-initialises the menu, then adds entries by tab tag: Applications gets items 0 to 3 and
     * Folders gets items 4 to 6. Any other tag adds no items and sets no header.
     */
    public void SlideMenu_Change(String TagName)
    {
    	    	
    	mSlideMenu.init(this, R.menu.menu, this, ANIMATION_TIME);
    	
    	if("Applications".equals(TagName))
    	{
    	    mSlideMenu.setHeaderImage("Applications Menu");
    		mSlideMenu.addMenuItem(item[0]);
    		mSlideMenu.addMenuItem(item[1]);
    		mSlideMenu.addMenuItem(item[2]);
    		mSlideMenu.addMenuItem(item[3]);
    	}
    	else if("Folders".equals(TagName))
    	{
    		mSlideMenu.setHeaderImage("Folders Menu");
    		mSlideMenu.addMenuItem(item[4]);
    		mSlideMenu.addMenuItem(item[5]);
    		mSlideMenu.addMenuItem(item[6]);
    	}
    	
    }
    
    //actionbar
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home opens the slide menu except on tab 2 or 3. Preferences starts PreferencesTab. Both
		// cases still return the superclass result.
		switch (item.getItemId())
		{
				case android.R.id.home:
					
					// Contacts and Bookmarks tabs have no slide menu
					if(mTabHost.getCurrentTab() == 2 || mTabHost.getCurrentTab() == 3){}
					else
						mSlideMenu.show();
					
                break;				
				case R.id.action_preferences:
					  Intent intent = new Intent().setClass(this, PreferencesTab.class);
					  startActivity(intent);
	                break;
				}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.settings, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	

	// SlideMenu Click Listener (Menu item)
	@Override
	public void onSlideMenuItemClick(int itemId) {
		
		// The three filter choices store the option for onResume before sorting. The other choices
		// open dialogs or start a clean and leave AppsTab_Option unchanged.
		switch (itemId) {
		case APP_SHOW_ALL:
			AppsTab_Option = APP_SHOW_ALL;
			sort(APP_SHOW_ALL);
			break;
		case APP_SHOW_NO_FOLDER:
			AppsTab_Option = APP_SHOW_NO_FOLDER;
			sort(APP_SHOW_NO_FOLDER);
			break;
	    case APPS_WITH_CACHE:
	    	AppsTab_Option = APPS_WITH_CACHE;
	    	sort(APPS_WITH_CACHE);
			break;
	    case CLEAN_CACHE:
			CleanCache();
			break;
		case ADD_FOLDER:
			AddFolder(CODE_ADD,"");
			break;
		case REMOVE_FOLDER:
			ChooseFolder(CODE_DELETE);
			break;
		case RENAME_FOLDER:
			ChooseFolder(CODE_RENAME);
			break;
		}
	}
	

	/**
	 * Lists the saved folder names in a dialog and hands the tapped name, together with the code,
	 * to AddFolder.
	 */
	private void ChooseFolder(int mCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        
		ArrayList<String> mFoldersList = new ArrayList<String>();
		
        // Names are read from the default preferences as Categories_0 up to Categories_(size-1). A
        // size of 0 gives a dialog with only a title, and a missing key adds a null entry.
        int size = PreferenceManager.getDefaultSharedPreferences(this).getInt("Categories_size", 0);
        
        if(!mFoldersList.isEmpty())
			mFoldersList.clear();
			
        for(int i=0;i<size;i++)
        	 mFoldersList.add(PreferenceManager.getDefaultSharedPreferences(this).getString("Categories_"+i, null));
		
        CharSequence[] options = new CharSequence[mFoldersList.size()];
        
        mFoldersList.toArray(options);
			
        if(mCode==CODE_RENAME)
           builder.setTitle("Rename a Folder");
        else
           builder.setTitle("Remove a Folder");
        

        builder.setItems(options, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) 
	           {
	        	   // AddFolder returns false only when a delete fails, which leaves this list open
	        	   // for another choice. A rename returns true immediately, so the list closes
	        	   // while the name dialog stays open.
	        	   if(AddFolder(mCode, mFoldersList.get(which)))
	        		   dialog.cancel();
	           }
	    });
      
        AlertDialog d = builder.create();
        d.show();
	}
	
	/**
	 * CODE_DELETE removes OldName at once and returns false only when that fails. CODE_ADD
	 * and CODE_RENAME open a name dialog and return true before the user answers. The result of
	 * the add or rename is handled inside that dialog.
	 */
	private boolean AddFolder(final int mCode, final String OldName)
	{
		// Stays true for add and rename, whose outcome is decided later inside the name dialog.
		boolean success = true;
	    if(mCode==CODE_DELETE)
	    {
		     if(SaveData.RenameOrAddOrDelete(mActivity, OldName, "", CODE_DELETE, false))
		    	 Toast.makeText(getBaseContext(),"Folder Deleted",Toast.LENGTH_SHORT).show();
		     else {
		    	 Toast.makeText(getBaseContext(),"Error Deleting Folder",Toast.LENGTH_SHORT).show();
		    	 success=false;
		     }
		}
	    else{
	    
	   // A fresh layout, EditText and builder are made on every call. The button handlers read the
	   // mEditText and mAlertDialog fields, so they act on the dialog built most recently.
	   mEditTextLayout = new FrameLayout(mActivity);
	   mEditText = new EditText(mActivity);
	   mEditText.setGravity(Gravity.CENTER);
	   mEditText.setTextSize(25);
	   mEditText.setTextColor(Color.BLACK);

	   mEditTextLayout.addView(mEditText, new FrameLayout.LayoutParams(
	    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

	   // Create new dialog
	   mEditTextDialog = new AlertDialog.Builder(mActivity);

	   mEditTextDialog.setView(mEditTextLayout);

	   // Set dialog title
	   mEditTextDialog.setTitle("New Folder Name");

    
        // Set dialog button
        
        mEditTextDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			  // An empty name only shows a toast. A rename is skipped when the new name equals
			  // OldName or SaveData reports failure, and in that case this handler does not call
			  // dismiss itself. The result of an add is not checked.
			  public void onClick(DialogInterface d, int which)
			  {
				 // matches("") is true only for the empty string, so a name such as "  " passes.
				 if(mEditText.getText().toString().matches(""))
				 {
					Toast.makeText(getBaseContext(),"Invalid Name",Toast.LENGTH_SHORT).show();
				 }
				 else
				 {
				   if(mCode==CODE_RENAME)
				   {
					   // The || short-circuits, so an unchanged name never reaches SaveData.
					   if(mEditText.getText().toString().equals(OldName)
							   || !SaveData.RenameOrAddOrDelete(mActivity, OldName, mEditText.getText().toString(), CODE_RENAME, false))
						  return;
				   }
			       else if(mCode==CODE_ADD)
			         SaveData.RenameOrAddOrDelete(mActivity,"",mEditText.getText().toString(),CODE_ADD, false);
				  
		            // mAlertDialog is assigned below before show, so by the time a button can be
		            // pressed it refers to this dialog.
		            mAlertDialog.dismiss();
				}
			  }
			});

	   
      mEditTextDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface d, int which) {
			   mAlertDialog.dismiss();
			  }
			});


        // Display
	   mAlertDialog = mEditTextDialog.create();
	   mAlertDialog.show();
	
	    }

	// For add and rename this is always true at this point, because the dialog is still waiting
	// for the user.
	return success;
	}
	

	/**
	 * Polls instead of cleaning at once: the runnable checks every 360 ms, and while the menu is
	 * still shown it calls CleanCache again, which makes a new handler and runnable. Once the menu
	 * is hidden it passes FoldersService.getTotalCache() to the manager.
	 */
	private void CleanCache() {
		// Clean cache once the slide menu is closed
		
		mCacheHandler = new Handler();
    	mCacheRunnable = new Runnable()
        {
    		@Override
            public void run() 
            {              
    			if(!mSlideMenu.menuIsShown)
                {
    			  mCacheManager.cleanCache (FoldersService.getTotalCache ());
    		  	  
                  // Drops any pending post of this runnable before both fields are set to null.
                  mCacheHandler.removeCallbacks(mCacheRunnable);
                  mCacheRunnable = null;
    		      mCacheHandler = null;
                }
    			else
    			{
    				CleanCache();
    			}
            }
 
        };
        
        mCacheHandler.postDelayed(mCacheRunnable, ANIMATION_TIME + 160);  //wait 200 + 160 = 360 ms		
    }
	
	/**
	 * Reorders the shared FoldersService.mApplications list in place, rebuilds mHiddenItems for
	 * the filter, then refreshes the list view and adapter and ends the pull-to-refresh state.
	 * Hidden positions are computed after sorting, so they match the new order.
	 */
	public void sort(final int sortCode)
	{
		
		if(sortCode==APP_SHOW_NO_FOLDER)
		{
		    	    // Sorts by name first. The folder sort that follows is stable
		    	    // (Collections.sort is a stable merge sort), so apps inside one folder stay in
		    	    // name order. For example, apps B and A with folder "" and C with folder
		    	    // "Games" end up as A, B, C.
		    	    Collections.sort(FoldersService.mApplications, new Comparator<Application>() {
		    		public int compare(Application app1, Application app2) {
		    			return app1.mName.compareToIgnoreCase(app2.mName);
		    		}
		    	});
		}
		
		Collections.sort(FoldersService.mApplications, new Comparator<Application>() {
			public int compare(Application app1, Application app2) {
				int direction = 0;
				
				switch (sortCode) {
				case APP_SHOW_ALL:
					direction = app1.mName.compareToIgnoreCase(app2.mName);
					break;

				case APP_SHOW_NO_FOLDER:
					direction = app1.mFolder.compareToIgnoreCase(app2.mFolder);
					break;

				case APPS_WITH_CACHE:
					// Sorts in descending order of cache size. For example, app1 at 100 and app2
					// at 300 gives 200, which is positive, so app1 goes after app2.
					direction = (int) (app2.mCache - app1.mCache);
				    break;
							
				default:
					direction = app1.mName.compareToIgnoreCase(app2.mName);
					break;
				}

				return direction;
			}
		});

		((MainTabActivity) mActivity).mHiddenItems = new ArrayList<Integer>();
		
		if(!((MainTabActivity) mActivity).mHiddenItems.isEmpty())
			((MainTabActivity) mActivity).mHiddenItems.clear();
				
		switch (sortCode) {
		case APP_SHOW_ALL:
			((MainTabActivity) mActivity).mApplicationsListView.invalidateViews();
			((MainTabActivity) mActivity).mApplicationsTableView.notifyDataSetChanged();
			((MainTabActivity) mActivity).mApplicationsListView.onRefreshComplete();
			break;

		case APP_SHOW_NO_FOLDER:
			// Hides every app that has a folder. Because "" sorts first, the visible apps form a
			// prefix. For example, folders "", "", "Games" give hidden positions [2].
			for (int i = 0; i < FoldersService.mApplications.size(); i++) {
				if(!FoldersService.mApplications.get(i).mFolder.equals(""))
					((MainTabActivity) mActivity).mHiddenItems.add(i);
			}

			((MainTabActivity) mActivity).mApplicationsListView.invalidateViews();
			((MainTabActivity) mActivity).mApplicationsTableView.notifyDataSetChanged();
			((MainTabActivity) mActivity).mApplicationsListView.onRefreshComplete();
			break;

		case APPS_WITH_CACHE:
			// Hides apps with no cache. The descending sort puts these at the end of the list.
			for (int i = 0; i < FoldersService.mApplications.size(); i++) {
				if (FoldersService.mApplications.get(i).mCache <= 0)
					((MainTabActivity) mActivity).mHiddenItems.add(i);
			}

			((MainTabActivity) mActivity).mApplicationsListView.invalidateViews();
			((MainTabActivity) mActivity).mApplicationsTableView.notifyDataSetChanged();
			((MainTabActivity) mActivity).mApplicationsListView.onRefreshComplete();
			break;
		}
	}

	@Override
	public void onCleanStarted() {
		progressDialog.show();
	}

	@Override
	public void onCleanCompleted(long cacheSize) {
		
		// Recomputes each app's cache size from the PackageManager after cleaning, then closes the
		// dialog and redraws the list. The list is not re-sorted here.
		for(int c=0;c<FoldersService.mApplications.size();c++)
		{
	        FoldersService.mApplications.get(c).setCacheSize(getPackageManager ());
		}
		progressDialog.dismiss();
		((MainTabActivity) mActivity).mApplicationsListView.invalidateViews();
		((MainTabActivity) mActivity).mApplicationsTableView.notifyDataSetChanged();
		((MainTabActivity) mActivity).mApplicationsListView.onRefreshComplete();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores name order when the activity resumes, or re-applies an active filter, which
		// rebuilds its hidden positions. Skipped while the list is null or empty.
		if(AppsTab_Option != APP_SHOW_ALL)
			sort(AppsTab_Option);
		else if(FoldersService.mApplications != null && !FoldersService.mApplications.isEmpty())
		    Collections.sort(FoldersService.mApplications, new Comparator<Application>() {
			public int compare(Application app1, Application app2) {
				return app1.mName.compareToIgnoreCase(app2.mName);
			}
		});
		
	}
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      
        // Request 1: if the clicked package is no longer installed, getApplicationInfo throws and
        // the entry at ApplicationsTableView.mPosition is removed while it is still that package;
        // otherwise PackageListener has removed it already. If the package is still installed,
        // nothing changes.
        if(requestCode==1){
          try{
            getBaseContext().getPackageManager().getApplicationInfo(ApplicationsTableView.PackagedClicked, 0);
          }
           catch (PackageManager.NameNotFoundException e){

                   // The clicked position is removed only if it still holds the clicked package,
                   // which guards against the list having shifted in the meantime.
                   int mPosition = ApplicationsTableView.mPosition;
                   if(mPosition < FoldersService.mApplications.size() && FoldersService.mApplications.get(mPosition).mPackage.equals(ApplicationsTableView.PackagedClicked)){

                   // Remove from Folder
                   if(FoldersService.mFolders.containsKey(FoldersService.mApplications.get(mPosition).mFolder))
                        FoldersService.mFolders.get(FoldersService.mApplications.get(mPosition).mFolder).removeItemList(FoldersService.mApplications.get(mPosition),getBaseContext());

                   // Remove from app list
                   FoldersService.mApplications.remove(mPosition);                   
                   }
                   // Runs only when the package is gone, whether or not this code removed the
                   // entry.
                   mApplicationsTableView.notifyDataSetChanged();
           	}
        }
        else if (requestCode == 2 && data != null && data.getData() != null) {
        	Uri _uri = data.getData();

        	// Only the first row is read, and column 0 is the DATA column, which holds the image's
        	// file path.
        	Cursor cursor = getContentResolver().query(_uri, new String[] {android.provider.MediaStore.Images.ImageColumns.DATA },null, null, null);
        	cursor.moveToFirst();

        	String imageFilePath = cursor.getString(0);
        	cursor.close();
        	
        	// Set resolution
        	DisplayMetrics localDisplayMetrics = new DisplayMetrics();
 		    WindowManager myWindowManager = (WindowManager)mActivity.getSystemService(Context.WINDOW_SERVICE);
 		    myWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
 		    
 			final float density = localDisplayMetrics.density;

        	
        		
            // Target edge in pixels: 48 dp times 4. For example, density 2.0 gives 48 × 2 × 4 =
            // 384.
            final int url_size = (int)(48 * density  * 4);
            
        	final BitmapFactory.Options Options = new BitmapFactory.Options();
        	// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
        	// allocating a bitmap, so the sample size can be chosen before the full decode.
        	Options.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(imageFilePath, Options);
        		
        		
    		// Applies to the contact at ContactsAdapter.mPosition, the same contact that receives
    		// the picture below.
    		Options.inSampleSize = FoldersService.mContacts.get(ContactsAdapter.mPosition).calculateInSampleSize(Options, url_size, url_size);
    		// Must be cleared, otherwise the second decode would again return no bitmap.
    		Options.inJustDecodeBounds = false;
        		
            Bitmap selectedImage = BitmapFactory.decodeFile(imageFilePath, Options);
        	
        	FoldersService.mContacts.get(ContactsAdapter.mPosition).setCustomPicture(selectedImage,getBaseContext());
        	
        	((MainTabActivity) mActivity).mContactsListView.invalidateViews();
			((MainTabActivity) mActivity).mContactsTableView.notifyDataSetChanged();	
        }
    	
    }
	
	
	
	/*
	 * Tutorials
	 */
	
	int mApplicationsHelpMenuID = 0;
	/**
	 * These counters, together with mApplicationsHelpMenuID above, hold the next tutorial step for
	 * each tab. They are per instance and start at 0, while completion is stored in the
	 * ApplicationsHelp, FoldersHelp and ContactsHelp preference flags.
	 */
	int mFoldersHelpMenuID = 0;
	int mContactsHelpMenuID = 0;
	/**
	 * The overlay currently shown. Each step replaces it.
	 */
	public ShowcaseView mShowcaseView;
	
	@Override
	public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
	}

	/**
	 * Drives the tutorial chain: each hide looks at the current tab and its done flag, then builds
	 * the next overlay on a control in list row 1. Because the new overlay uses this activity as
	 * its listener, hiding it triggers the following step. Applications has three steps, Folders
	 * four and Contacts two, and each return stops after one step.
	 */
	@Override
	public void onShowcaseViewHide(ShowcaseView showcaseView) {
		if (((MainTabActivity) mActivity).mTabHost.getCurrentTab() == 0 && settings.getBoolean("ApplicationsHelp", false) == false) {
			if (mApplicationsHelpMenuID == 0) {
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				/* Applications */
				ViewTarget target2 = new ViewTarget(getViewByPosition(1,mApplicationsListView).getId(),this);
				((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
				  .setTarget(target2)
				  .setContentTitle("Application")
				  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
				  .setContentText("Click to set folder.")
				  .build();
				
				mApplicationsHelpMenuID++;
				return;
			} else if (mApplicationsHelpMenuID == 1) {
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				ViewTarget target2 = new ViewTarget(getViewByPosition(1,mApplicationsListView).findViewById(R.id.app_lock));
				
				((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
				  .setTarget(target2)
				  .setContentTitle("Lock")
				  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
				  .setContentText("Click to lock application (Use Pin to lauch application. Option in settings to set Pin).")
				  .build();
				
				mApplicationsHelpMenuID++;
				return;
			} else if (mApplicationsHelpMenuID == 2) {
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				ViewTarget target2 = new ViewTarget(getViewByPosition(1,mApplicationsListView).findViewById(R.id.uninstall));
				
				((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
				  .setTarget(target2)
				  .setContentTitle("Uninstall")
				  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
				  .setContentText("Click to Uninstall application.")
				  .build();
				
				mApplicationsHelpMenuID++;
				// Committed when the last Applications step is shown, so later hides on tab 0 skip
				// this branch.
				editor.putBoolean("ApplicationsHelp", true).commit();
				return;
			}
		} 

		// Reached when the tab 0 branch did not return. Only the branch matching the current tab
		// can run.
		if (((MainTabActivity) mActivity).mTabHost.getCurrentTab() == 1 && settings.getBoolean("FoldersHelp", false) == false) {
			if (mFoldersHelpMenuID == 0) {
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				/* Lock */
				ViewTarget target2 = new ViewTarget(((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mFoldersListView).findViewById(R.id.widget_lock));
				
				((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
				  .setTarget(target2)
				  .setContentTitle("Folder Lock")
				  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
				  .setContentText("Click to lock Folder widget (Use Pin to open widget folder. Option in settings to set Pin).")
				  .build();
				
				mFoldersHelpMenuID++;
				return;
			} else if (mFoldersHelpMenuID == 1) {
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				/* Items */
				ViewTarget target2 = new ViewTarget(((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mFoldersListView).findViewById(R.id.widget_total_apps));
				
				((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
                 .setTarget(target2)
				  .setContentTitle("Folder Items")
				  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
				  .setContentText("Shows total of items in widget."+ "Click to add or remove items from folder.")
				  .build();
				
				mFoldersHelpMenuID++;
				return;
			} else if (mFoldersHelpMenuID == 2) {
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				/* Items order */
				ViewTarget target2 = new ViewTarget(((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mFoldersListView).findViewById(R.id.widget_order));
				
				((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
                 .setTarget(target2)
				  .setContentTitle("Folder Items Order")
				  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
				  .setContentText("Click to set order of items.")
				  .build();
				
				mFoldersHelpMenuID++;
				return;
			} else if (mFoldersHelpMenuID == 3) {
				// The counter and flag are updated before the view checks, so the Folders tutorial
				// counts as finished even when no widget_icons view is found.
				mFoldersHelpMenuID++;
				editor.putBoolean("FoldersHelp", true).commit();
				
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				/* Layout */
				
				if (((MainTabActivity) mActivity).mFoldersListView.findViewById(R.id.widget_icons) != null) {
					// Checks both that some widget_icons view exists anywhere in the list and that
					// row 1 has one before targeting it.
					if (((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mFoldersListView).findViewById(R.id.widget_icons) != null) {
						
						ViewTarget target2 = new ViewTarget(((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mFoldersListView).findViewById(R.id.widget_icons));
						
						((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
		                 .setTarget(target2)
						  .setContentTitle("Folder Widget Layout")
						  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
						  .setContentText("Click to set layout of Widget folder.")
						  .build();
					}
				}
				
				return;
			}
		}
		
		if (((MainTabActivity) mActivity).mTabHost.getCurrentTab() == 2 && settings.getBoolean("ContactsHelp", false) == false) {
			if (mContactsHelpMenuID == 0) {
				// Advances whether or not a favicon view is found and an overlay is built.
				mContactsHelpMenuID++;
				((MainTabActivity) mActivity).mShowcaseView = null;
				
				/* Picture */
				
				if (((MainTabActivity) mActivity).mContactsListView.findViewById(R.id.favicon) != null) {
					if (((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mContactsListView).findViewById(R.id.favicon) != null) {
						
						ViewTarget target2 = new ViewTarget(((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mContactsListView).findViewById(R.id.favicon));
						
						((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
		                 .setTarget(target2)
						  .setContentTitle("Contact Picture")
						  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
						  .setContentText("Click to set contact picture to show on Folder Organizer.")
						  .build();
					}
				}
				
			} else if (mContactsHelpMenuID == 1) {
				mContactsHelpMenuID++;
				// The Contacts flag is set on its second step, the last of the two.
				editor.putBoolean("ContactsHelp", true).commit();
				
				((MainTabActivity) mActivity).mShowcaseView = null;

				/* Action */
				if (((MainTabActivity) mActivity).mContactsListView.findViewById(R.id.contact_action) != null) {
					if (((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mContactsListView).findViewById(R.id.contact_action) != null) {
						
						ViewTarget target2 = new ViewTarget(((MainTabActivity) mActivity).getViewByPosition(1, ((MainTabActivity) mActivity).mContactsListView).findViewById(R.id.contact_action));
						
						((MainTabActivity) mActivity).mShowcaseView = new ShowcaseView.Builder(mActivity, true)
		                 .setTarget(target2)
						  .setContentTitle("Contact Action")
						  .setShowcaseEventListener((OnShowcaseEventListener) mActivity)
						  .setContentText("Click to set Contact Action when clicked on Widget Folder.")
						  .build();
					}
				}
			}
		}

	}

	@Override
	public void onShowcaseViewShow(ShowcaseView showcaseView) {
	}
	
	/**
	 * Returns the row view for an adapter position. A visible row is taken from the list's
	 * children at pos minus the first visible position. For example, with first visible 3 and five
	 * children, pos 4 gives child 1. Any other position gets a newly inflated view from the
	 * adapter that is not part of the list.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		    final int firstListItemPosition = listView.getFirstVisiblePosition();
		    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		    if (pos < firstListItemPosition || pos > lastListItemPosition )
		       return listView.getAdapter().getView(pos, null, listView);
		    else
		    {
		        final int childIndex = pos - firstListItemPosition;
		        return listView.getChildAt(childIndex);
		    }
	}

}
