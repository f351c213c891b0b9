/*
 * Shows one folder's applications, bookmarks and contacts in a draggable grid popup. It opens
 * either from a home-screen widget (the appWidgetId extra) or from a "Folder" name extra, and the
 * second way starts in edit mode. onCreate looks the folder up in FoldersService.mFolders by
 * KEY_FOLDER, builds the adapter and wires the listeners. A tap plays a short click animation, and
 * onAnimationEnd then runs the item's action: an app zooms and launches, a contact gets a
 * quick-action menu, call, SMS or contact card, and a bookmark opens in the browser. A drag that
 * moves an item marks the folder's order as custom, and the close button then renumbers, saves and
 * optionally renames the folder. Several fields are static and shared with the static handler that
 * ends edit mode after five idle seconds, and locked folders and apps are gated by a PIN dialog.
 */
package com.dratanex.suite.apps.organizer.gridview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.QuickContact;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.contacts.quickaction.ActionItem;
import com.dratanex.suite.apps.organizer.contacts.quickaction.QuickAction;
import com.dratanex.suite.apps.organizer.data.SaveData;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.services.NotificationsService;
import com.dratanex.suite.apps.organizer.utils.ChooseAppsGrid;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each of the four click animations reports back to this activity, and onAnimationEnd tells them
 * apart by comparing object identity against mAnimations.
 */
public class GridViewDragNDrop extends Activity implements Animation.AnimationListener {

    /**
     * Static so the static handler can stop edit mode on the grid of the activity that created it
     * most recently.
     */
    public static DynamicGridView gridView;  
 	public static GridViewAdapter mGridViewAdapter; 
 	/**
 	 * Adapter position of the last tapped item, set by onItemClick in widget mode. It is read
 	 * after the click animation ends and by the quick-action listener, so both act on that same
 	 * item.
 	 */
 	private int PositionClicked;
	/**
	 * Four separate instances of the same animation, so a finished animation identifies which
	 * control started it; indexed by the four constants declared below.
	 */
	private Animation[] mAnimations;
	/**
	 * The zoom animator currently running, cancelled when a new zoom starts and cleared when it
	 * ends or is cancelled.
	 */
	private Animator mCurrentAnimator;
	private ImageView mClose,mAdd;
    public static SharedPreferences settings;	
    /**
     * Name of the folder on screen and its key in FoldersService.mFolders. It is replaced by the
     * new name only after a rename succeeds.
     */
    static String KEY_FOLDER = "";
	private TextView mProgress_loading;
	/**
	 * Widget id from the intent; 0 means the popup was opened without a widget, which disables tap
	 * actions and the add button.
	 */
	private int KEY_WIDGET=0;
	/**
	 * Static reference to the latest instance, cast back to GridViewDragNDrop by the static
	 * handler.
	 */
	public static Activity mActivity = null;
	static boolean mEditMode = false;
	/**
	 * Written by isServiceRunning and holds the result of its last scan.
	 */
	volatile boolean mServiceRunning = false;
	/**
	 * mChanges is set only by a drag that really moves an item and decides whether close saves a
	 * new order. mAutoHide comes from top_widget_bar and enables swiping to show or hide
	 * Panel.mContent.
	 */
	private boolean mChanges = false, mAutoHide = false;
    private TextView mFolderName;
	/**
	 * True when the grid's first visible position was 0 the last time scrolling went idle; gates
	 * swipe-down showing of the panel.
	 */
	protected boolean onTop = true;
	/**
	 * Indices into mAnimations, one per animated control.
	 */
	int APP_ICON_ANIMATION = 0,CLOSE_ANIMATION = 1,FOLDER_NAME_ANIMATION = 2,ADD_ANIMATION = 3;
	Dialog dialog;
    private int mCurrentScrollState;
	private View mView;
	private boolean mhasFocus = false;
   
	/**
	 * Operation code passed to SaveData.RenameOrAddOrDelete for every rename in this class.
	 */
	public static int CODE_RENAME=1;
	public boolean mWidget = false;
	   /**
	    * Touch-down point relative to the grid, given to the quick-action popup as its position.
	    */
	   int[] location;
	float downXValue;
	float downYValue;
	   
	   @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mActivity = this;
			settings = PreferenceManager.getDefaultSharedPreferences(mActivity); 
			if(settings.getBoolean("Sound_Click", false))
				playFromResource(R.raw.bubble_clap);
			// Starts FoldersService when its folder load has not finished and isServiceRunning
			// does not report it as running.
			if(!FoldersService.mLoadFinished && !isServiceRunning(mActivity)){
				mActivity.startService(new Intent(mActivity, FoldersService.class));
			}
		
	        // PopUp_Anims is stored as a string. Values 1 to 5 each pick an enter/exit transition
	        // pair, for example "3" selects the fold pair, and any other number keeps the default
	        // transition. A non-numeric value makes Integer.valueOf throw NumberFormatException.
	        if(Integer.valueOf(settings.getString("PopUp_Anims", "1")) == 1)
	        	overridePendingTransition(R.anim.drop_in,R.anim.drop_out);
			else if(Integer.valueOf(settings.getString("PopUp_Anims", "1")) == 2)
				overridePendingTransition(R.anim.flip_in,R.anim.flip_out);
			else if(Integer.valueOf(settings.getString("PopUp_Anims", "1")) == 3)
				overridePendingTransition(R.anim.fold_in,R.anim.fold_out);
			else if(Integer.valueOf(settings.getString("PopUp_Anims", "1")) == 4)
				overridePendingTransition(R.anim.bounce_in,R.anim.bounce_out);
			else if(Integer.valueOf(settings.getString("PopUp_Anims", "1")) == 5)
				overridePendingTransition(R.anim.flying_in,R.anim.flying_out);
	        
			// The no-title feature has to be requested before setContentView, or the framework
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_grid);
			mAnimations = new Animation[4];
			for(int i=0;i<=3;i++){
				// Each slot loads its own instance of image_click and registers this activity as
				// its listener.
				mAnimations[i] = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
				mAnimations[i].setAnimationListener(this);
			}
			
			mAutoHide = settings.getBoolean("top_widget_bar", false);
			mView = findViewById(R.id.layout_root);
			mFolderName = ((EditText)findViewById(R.id.folder_name));
			// convertToARGB turns the stored int into "#AARRGGBB" for Color.parseColor, and a
			// stored 0 becomes "#80000000".
			mFolderName.setTextColor(Color.parseColor(convertToARGB(settings.getInt("widget_content_text_color",Color.WHITE))));
			mFolderName.clearFocus();
			gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
			mProgress_loading = (TextView)findViewById(R.id.progress_loading);
			mFolderName = ((EditText)findViewById(R.id.folder_name));
			
			mAdd = (ImageView)findViewById(R.id.add);
			mClose = (ImageView)findViewById(R.id.close);
			// With no extras at all, neither branch runs and KEY_FOLDER keeps its earlier static
			// value, initially "", for the lookup further down.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				KEY_WIDGET= getIntent().getIntExtra("appWidgetId", 0);
				if(KEY_WIDGET != 0){	
					// When the sound setting is on, the player started above is reset and replaced
					// by a new one that plays the same clip again.
					if(settings.getBoolean("Sound_Click", false)){
		            	if(_mediaPlayer!=null)
		            		_mediaPlayer.reset();
		    			_mediaPlayer = MediaPlayer.create(this, R.raw.bubble_clap);
		    			_mediaPlayer.start();
		               }
					mWidget = true;
					// The folder for a widget is stored under "<widgetId>_FolderID". Widget 42,
					// for example, reads "42_FolderID" and falls back to "New Folder" when the key
					// is absent.
					KEY_FOLDER = settings.getString(String.valueOf(getIntent().getIntExtra("appWidgetId", 0))+"_FolderID","New Folder");
					// finish() does not stop onCreate, so the return is needed to avoid
					// dereferencing a missing map or folder below.
					if(FoldersService.mFolders == null){
						finish();
						return;
					}
					
					if(!FoldersService.mFolders.containsKey(KEY_FOLDER)){
						finish();
						return;
					}
					// Widget mode shows the add button and close icon, and shows the panel unless
					// auto-hide is on.
					mAdd.setVisibility(View.VISIBLE);
					mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
					if(!mAutoHide){
						Panel.mContent.setVisibility(View.VISIBLE);
					}
					// After 300 ms an empty folder forces the panel visible, even when auto-hide
					// left it hidden.
					handler.postDelayed(new Runnable() {
					
						public void run() {
							if(FoldersService.mFolders.get(KEY_FOLDER).getObjectList().isEmpty()){
								Panel.mContent.setVisibility(View.VISIBLE);
							}
							
						}
					}, 300);
				}
				else {
					// Opened by folder name: the popup starts in edit mode with the add button
					// hidden, the done icon shown and the name field disabled.
					mWidget = false;
					KEY_FOLDER = extras.getString("Folder","");
					if(FoldersService.mFolders == null){
						finish();
						return;
					}
					
					if(!FoldersService.mFolders.containsKey(KEY_FOLDER)){
						finish();
						return;
					}
					Panel.mContent.setVisibility(View.VISIBLE);
    				gridView.startEditMode();
    				mAdd.setVisibility(View.GONE);
    				mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_done));
    				mEditMode=true;
    				mFolderName.setEnabled(false);
    				handler.postDelayed(new Runnable() {
    					
    					public void run() {
    						if(FoldersService.mFolders.get(KEY_FOLDER).getObjectList().isEmpty()){
    							Panel.mContent.setVisibility(View.VISIBLE);
    						}
    						
    					}
    				}, 300);
				}
			}
			
			DisplayMetrics dm = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			float densityScale = dm.density;
			// A 7 dp square measured in pixels; at density 3.0 it is 21 px. The scaled logo is
			// tinted white with SRC_ATOP and handed to the adapter.
			int sizeInPix = (int)(7 * densityScale);
			Bitmap bm = ((BitmapDrawable)mActivity.getResources().getDrawable( R.drawable.facebook_logo)).getBitmap();
			Drawable facebookIcon = new BitmapDrawable(
			mActivity.getResources(), 
			Bitmap.createScaledBitmap( bm, sizeInPix,sizeInPix, true));
			facebookIcon.setColorFilter(Color.parseColor("#ffffff"),PorterDuff.Mode.SRC_ATOP);
			// The adapter receives the folder's live object list, the column count from
			// layout_widget (default 5), the text colour string and the widget flag.
			mGridViewAdapter = new GridViewAdapter(this, FoldersService.mFolders.get(KEY_FOLDER).getObjectList(),settings.getInt("layout_widget",5),convertToARGB(settings.getInt("widget_content_text_color",Color.WHITE)),settings,mWidget,facebookIcon); 
			// Only the two named values attach a layout animation; "isNone" or any other value
			// leaves the grid without one.
			String Anims = settings.getString("Anims", "isNone");
			if(Anims.equals("isPopUpAnimation")){
				LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getBaseContext(), R.anim.layout_controller);
			    gridView.setLayoutAnimation(controller);
			}
			else if(Anims.equals("isUnrollEnabled")){
				LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getBaseContext(), R.anim.layout_animation_row_unroll);
			    gridView.setLayoutAnimation(controller);
			}
			
			gridView.setAdapter(mGridViewAdapter);
			// Uses the same layout_widget value the adapter received, so the column count and the
			// adapter agree.
			gridView.setNumColumns(settings.getInt("layout_widget",5));
			mFolderName.setText(KEY_FOLDER);
			// A locked folder with the lock feature on hides the content and makes the window
			// transparent. It then shows the PIN dialog with a null object, which means unlock the
			// folder rather than launch an app.
			if(FoldersService.mFolders.get(KEY_FOLDER).mLocked){
				if(settings.getBoolean("lock_activated", false)){
					mView.setVisibility(View.INVISIBLE);
					getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					showDialog(null);
				}
				else
				{
					mActivity.getWindow().setBackgroundDrawableResource(R.drawable.popup_full_dark);
					mView.setBackgroundColor(Color.parseColor(convertToARGB(settings.getInt("widget_background_color",Color.TRANSPARENT))));

				}
			}
			else
			{
				mActivity.getWindow().setBackgroundDrawableResource(R.drawable.popup_full_dark);
				mView.setBackgroundColor(Color.parseColor(convertToARGB(settings.getInt("widget_background_color",Color.TRANSPARENT))));
			}
			
			// Drops only matter in edit mode, where each drop restarts the idle countdown that
			// eventually leaves edit mode through the static handler.
			gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
	    	    
	    	    @Override
	    	        public void onActionDrop() {
	    	    		if(mEditMode){
	    	    			// Cancelling the previous timer and task leaves only the latest drop's
	    	    			// countdown alive.
	    	    			if(timer!=null)
	    	    				timer.cancel();
	    	    			
	    	    			if(timerTask!=null)
	    	    				timerTask.cancel();
	    	    			// Leave edit mode five seconds after the last drop.
	    	    			timerTask = new TimerTask() {               

								
								public void run() {
									// The TimerTask runs on the Timer's own thread, so it only
									// sends a message and lets the handler change the views.
									handler.sendEmptyMessage(0);
								}
	    	    			};
	    					// A cancelled java.util.Timer cannot schedule again, so every drop
	    					// creates a new one.
	    					timer = new Timer();
	    					timer.schedule(timerTask, 5000);
	    	    		}
	    	    	}
	    	   });
	
	    	gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
	            @Override
	            public void onDragStarted(int position) {
	               // Starting a drag shows the panel and cancels the pending timer, so edit mode
	               // cannot end in the middle of a drag.
	               Panel.mContent.setVisibility(View.VISIBLE);
	     		  if(timer!=null)
 	    				 timer.cancel();
	               }

	            @Override
	            public void onDragPositionsChanged(int oldPosition, int newPosition) {
	                // Only a real move counts. It sets mChanges and commits "<folder>_SortOrder" =
	                // 1 synchronously; a drag dropped back on its own cell changes nothing.
	                if (oldPosition != newPosition) {
	                	mChanges = true;
	                	SharedPreferences.Editor editor = settings.edit();
						editor.putInt(KEY_FOLDER+"_SortOrder",1);
						editor.commit();
	                }
	            }
	        });  		
			
			gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A long press enters edit mode with that item picked up and switches the
					// close icon to done. Returning false leaves the long press unconsumed.
					gridView.startEditMode(position);
    				mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_done));
    				mEditMode=true;
    				mGridViewAdapter.notifyDataSetChanged();
					return false;
				}
			});


			gridView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) {
					  // Taps only act in widget mode outside edit mode, and the action waits for
					  // the click animation to finish in onAnimationEnd.
					  if(KEY_WIDGET != 0 && !mEditMode){
						  PositionClicked=position;
						  view.startAnimation(mAnimations[APP_ICON_ANIMATION]);
						}
					
					}
				});

			
			gridView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
				    // Swipe tracking runs only outside edit mode, so it never competes with
				    // dragging.
				    if(!mEditMode)
					switch (arg1.getAction()) {
	                   case MotionEvent.ACTION_DOWN: 
	           		    // A fresh array on every touch-down, so the quick action shown later gets
	           		    // this touch's coordinates.
	           		    location = new int[2];

	           		    location[0] = (int)arg1.getX();
	           		    location[1] = (int)arg1.getY();
	           		    
	           		 downXValue = arg1.getX();
        		     downYValue = arg1.getY();
	                   break;
	                   case MotionEvent.ACTION_UP: 
	        			// Vertical travel must exceed 50 px. Down at y=100 and up at y=180 is a
	        			// swipe down (80 px) that shows the panel only if onTop and mAutoHide.
	        			// Down at 200 and up at 120 hides it whenever mAutoHide is on.
	        			float currentY = arg1.getY();
	        			// Swipe down: show the panel when the grid is at its top.
	        			if (downYValue < currentY) { 
	        				
	        				if((currentY - downYValue > 50) ){
	        					if(onTop && mAutoHide){
	        						Panel.mContent.setVisibility(View.VISIBLE);
	        					}
	        				}
	        				
	        	
	        		     }
	        			// Swipe up: hide the panel.
	        			else if (downYValue > currentY) {
	        				if(downYValue - currentY > 50){
	        					if(mAutoHide)
	        						Panel.mContent.setVisibility(View.GONE);
	        				}
	        			}
	     	
	                   break;
	                   }
				    // Returning false lets the grid still scroll and deliver item clicks and long
				    // presses.
				    return false;
				}
			});
	        gridView.setOnScrollListener(new OnScrollListener() {
	            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	                if (mCurrentScrollState == SCROLL_STATE_FLING) {
	                } else if (mCurrentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
	                    if (gridView.getFirstVisiblePosition() == 0) {
	                    }
	                }
	            }
	            public void onScrollStateChanged(AbsListView view, int scrollState) {
	                mCurrentScrollState = scrollState;
	                // onTop is refreshed only when scrolling settles, so a swipe during a fling
	                // sees the previous value.
	                if (mCurrentScrollState == SCROLL_STATE_IDLE) {
	                	if(gridView.getFirstVisiblePosition() == 0)
	                		onTop = true;
	                	else
	                		onTop = false;
	                }
	            }
	        });
	        
	        
			
			// The close button doubles as done. It tints red when it will close (no name focus, no
			// edit mode) and blue otherwise. It shows the loading text if there is something to
			// save, then decides among three paths after 300 ms.
			mClose.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					v.startAnimation(mAnimations[CLOSE_ANIMATION]);
					   if(!mhasFocus && !mEditMode)
						   ((ImageView)v).setColorFilter(Color.parseColor("#a53138"),
									PorterDuff.Mode.SRC_ATOP);
					   else
						   ((ImageView)v).setColorFilter(Color.parseColor("#659fd2"),
									PorterDuff.Mode.SRC_ATOP);
					   
					   // Something needs saving when a drag moved an item or the name field no
					   // longer matches KEY_FOLDER.
					   if(mChanges || !KEY_FOLDER.equals(mFolderName.getText().toString()))
						   mProgress_loading.setVisibility(View.VISIBLE);
					   Handler mHandler = new Handler();
					   mHandler.postDelayed(new Runnable() {
						   
						   
							public void run() {
								   ((ImageView)v).setColorFilter(null);
								   mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
							       // Path one, no reorder and not in edit mode. A changed,
							       // non-empty name is renamed and adopted on success, with the
							       // activity left open. An empty name gets a toast. An unchanged
							       // name closes the popup.
							       if(!mChanges && !mEditMode){
								   if(!KEY_FOLDER.equals(mFolderName.getText().toString())){
									   // Only the empty string matches "", so a name made only of
									   // spaces still passes.
									   if(!mFolderName.getText().toString().matches("")){	
										   if(SaveData.RenameOrAddOrDelete(mActivity, KEY_FOLDER,mFolderName.getText().toString(), CODE_RENAME,mWidget)){
											   mProgress_loading.setVisibility(View.GONE);
											   KEY_FOLDER = mFolderName.getText().toString();
										   }
										   // Refreshes the widget of the folder under KEY_FOLDER,
										   // the new name after a successful rename and the old
										   // one otherwise.
										   FoldersService.mFolders.get(KEY_FOLDER).RefreshWidget(mActivity);
									   }
									   else
									   {
										   Toast.makeText(getBaseContext(), "Invalid Name", Toast.LENGTH_SHORT).show();

									   }
								   }
								   else
									   finish();
							       }
							       else if(!mChanges && mEditMode){
							    	   // A name changed while editing is applied as in the other paths.
							    	   if(!KEY_FOLDER.equals(mFolderName.getText().toString()) && SaveData.RenameOrAddOrDelete(mActivity, KEY_FOLDER,mFolderName.getText().toString(), CODE_RENAME,mWidget))
							    		   KEY_FOLDER = mFolderName.getText().toString();
							    	   // Path two ends edit mode without saving any order, since
							    	   // mChanges is false.
							    	   mProgress_loading.setVisibility(View.GONE);
							    	   gridView.stopEditMode();
					    			   mGridViewAdapter.notifyDataSetChanged();
					    			   mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
							    	   mEditMode=false;
							       }
							       else{
							    	   // Path three, a reorder happened. After a further 300 ms,
							    	   // items are renumbered and saved before edit mode ends.
							    	   Handler mHandler = new Handler();
									   mHandler.postDelayed(new Runnable() {
											public void run() {
												// mOrder becomes the 1-based position in the
												// adapter's current list, so the item at index 0
												// gets 1 and the item at index 4 gets 5. Items of
												// other types keep their order.
												for(int ReOrder=0;ReOrder<BaseDynamicGridAdapter.mItems.size();ReOrder++){
													if(BaseDynamicGridAdapter.mItems.get(ReOrder) instanceof Application)
														((Application)BaseDynamicGridAdapter.mItems.get(ReOrder)).mOrder = ReOrder + 1;
													else if(BaseDynamicGridAdapter.mItems.get(ReOrder) instanceof Bookmark)
														((Bookmark)BaseDynamicGridAdapter.mItems.get(ReOrder)).mOrder = ReOrder + 1;
													else if(BaseDynamicGridAdapter.mItems.get(ReOrder) instanceof Contact)
														((Contact)BaseDynamicGridAdapter.mItems.get(ReOrder)).mOrder = ReOrder + 1;
												}
												// Passes 1 for the folder's order, the same value
												// the drag listener stored under
												// "<folder>_SortOrder".
												FoldersService.mFolders.get(KEY_FOLDER).setOrder(getBaseContext(), settings, 1);
												
												
												// A changed name goes through the rename call.
												// Otherwise every object is saved asynchronously so
												// the new mOrder values persist.
												if(!KEY_FOLDER.equals(mFolderName.getText().toString())){
													  if(SaveData.RenameOrAddOrDelete(mActivity, KEY_FOLDER,mFolderName.getText().toString(), CODE_RENAME,mWidget)){
														   KEY_FOLDER = mFolderName.getText().toString();
													   }
												   }
												   else
													   new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
												
												
												// Resets edit mode, the icon, mChanges and the
												// loading text, so the next close starts from path
												// one or two.
												gridView.stopEditMode();
												mGridViewAdapter.notifyDataSetChanged();
												mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
								    			mEditMode=false;
								    			mChanges=false;
								    			mProgress_loading.setVisibility(View.GONE);
											}
										}, 300);
							       }
							} 
						 }, 300);
					}
				});
			
			mFolderName.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					  // Animates only on a real focus change. When the animation ends,
					  // onAnimationEnd swaps the add button and the close/done icon to match
					  // mhasFocus.
					  if(mhasFocus != hasFocus){	   
						  	mhasFocus = hasFocus;
						    v.startAnimation(mAnimations[FOLDER_NAME_ANIMATION]);
					    }
				}
			});
			
			mAdd.setOnClickListener(new OnClickListener() {
					
				public void onClick(final View v) {
					   // The tint clears after 400 ms, and opening the chooser waits for
					   // ADD_ANIMATION to end.
					   v.startAnimation(mAnimations[ADD_ANIMATION]);
					   ((ImageView)v).setColorFilter(Color.parseColor("#659fd2"),
								PorterDuff.Mode.SRC_ATOP);
					   Handler mHandler = new Handler();
					   mHandler.postDelayed(new Runnable() {
						   
						   
							public void run() {
								   ((ImageView)v).setColorFilter(null);
							} 
						 }, 400);
						
					 
					}
				});
			
			setupQuickAction();
			
		}
@Override
		public void onBackPressed() {
	    	if (mEditMode) {
	    		gridView.stopEditMode();
    			mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
    			mGridViewAdapter.notifyDataSetChanged();
    			mEditMode=false;
			} 
	    	else
	    		if(KEY_FOLDER.equals(mFolderName.getText().toString()) && !mChanges)
	    			finish();
	    		else{
	    			mClose.performClick();
	    		}
		}
		
		
		/**
		 * Scans running services for FoldersService's class name and returns true at the first
		 * match. When none is found it starts the service itself and returns false. The result is
		 * also kept in mServiceRunning.
		 */
		public boolean isServiceRunning(Activity mActivity) {
		    mServiceRunning = false;
		    ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		    for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			
		        if (runningServiceInfo.service.getClassName().equals(FoldersService.class.getName())) {
		        	mServiceRunning = true;
		        	return mServiceRunning;
		        }
		    }
		    startService(new Intent(mActivity,FoldersService.class));
		    return mServiceRunning;
		}
		
		 /**
		  * Builds "#AARRGGBB" with two lowercase hex digits per channel, padding one-digit values.
		  * For example, 0xFF0A0B0C gives "#ff0a0b0c". The value 0, fully transparent black,
		  * returns "#80000000" instead.
		  */
		 public static String convertToARGB(int color)
		    {
		        String A, R, G, B;
		        if (color == 0)
		        	return "#80000000";
		        StringBuilder sb = new StringBuilder();

		        A = Integer.toHexString(Color.alpha(color));
		        R = Integer.toHexString(Color.red(color));
		        G = Integer.toHexString(Color.green(color));
		        B = Integer.toHexString(Color.blue(color));

		        if( A.length() == 1 ) A = "0"+A;
		        if( R.length() == 1 ) R = "0"+R;
		        if( G.length() == 1 ) G = "0"+G;
		        if( B.length() == 1 ) B = "0"+B;

		        sb.append("#").append(A).append(R).append(G).append(B);

		        return sb.toString();
		    }
		   

		
		/**
		 * Shared across instances; replaced on every drop in edit mode and cancelled when a drag
		 * starts.
		 */
		static Timer timer;
	    /**
	     * Ends edit mode when the idle timer fires, acting on whatever gridView, adapter and
	     * activity the statics currently hold. The close icon is reset only when no reorder is
	     * pending, so after a drag the done icon remains.
	     */
	    public   static Handler handler = new Handler() {
			@Override
	        public void handleMessage(Message msg) {
	            gridView.stopEditMode();
    			mEditMode=false;
    			mGridViewAdapter.notifyDataSetChanged();
    			if(!((GridViewDragNDrop) mActivity).mChanges)
    				((GridViewDragNDrop) mActivity).mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
	        }
		};

		
		/**
		 * The task scheduled on timer, kept so the next drop can cancel it.
		 */
		static TimerTask timerTask = null;
        /**
         * Set by zoomImageFromThumb. The wrong-PIN branch of an app's dialog clicks it, and that
         * dialog is only opened from inside a zoom.
         */
        ImageView expandedImageView;
        	   /**
        	    * Length of the zoom in ms. The app launch is scheduled 80 ms before the zoom ends,
        	    * at 120 ms.
        	    */
        	   private int mShortAnimationDuration = 200;
        	@Override
        	public void onAnimationStart(Animation animation) {

        	}

        	
			public void onAnimationEnd(Animation animation) {
				// PositionClicked indexes the folder's object list; the grid's child views count
				// from its first visible position.
				if(animation == mAnimations[APP_ICON_ANIMATION]){
			
					// The tapped object is fetched from the folder's list, and its type decides
					// the action.
					Object mObject = FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked);
					// Applications animate their icon from the tapped cell to full size; the
					// launch itself happens inside zoomImageFromThumb.
					if(mObject instanceof Application)
						zoomImageFromThumb(gridView.getChildAt(PositionClicked - gridView.getFirstVisiblePosition()),((Application)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).getIcon());
				
					else if (mObject instanceof Contact){
						// A contact's mAction picks the tap behaviour: 0 shows the quick-action
						// menu, 1 calls, 2 opens SMS, 3 shows the contact card. Each records a
						// most-used hit and saves all objects.
						if(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mAction == 0){
							View LayoutQuickAction = gridView.getChildAt(PositionClicked - gridView.getFirstVisiblePosition()).findViewById(R.id.mainFlip);
							// The menu is anchored on the cell's mainFlip view and placed with the
							// touch-down coordinates.
							mQuickAction.show(LayoutQuickAction, location);
							((Contact)mObject).setMostUsedOrder(1, mActivity,settings);
							new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);	
						}
						else if(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mAction == 1){
							if(!((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mPhoneNumbers.isEmpty()){
								// Calls the first stored number directly with ACTION_CALL, which
								// the platform allows only with the call-phone permission, then
								// closes the popup.
								Uri number = Uri.parse("tel:"+((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mPhoneNumbers.get(0).getNumber());
			    			    Intent dialIntent = new Intent(Intent.ACTION_CALL, number);
			    			    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    			    startActivity(dialIntent);
			    			    
			    				((Contact)mObject).setMostUsedOrder(1, mActivity,settings);
								new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);	
			    			    finish();
							}
							else
							{
					    		// With no stored numbers, only a toast is shown and the popup
					    		// stays open.
					    		Toast.makeText(getBaseContext(),"Contact as no Phone Numbers", Toast.LENGTH_LONG).show();
							}
							
			    		
							
						}
						else if(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mAction == 2){
							if(!((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mPhoneNumbers.isEmpty()){
								// Intent.setType clears the data and the following setData clears
								// the type, so the intent finally carries just the smsto: URI with
								// the first number.
								Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms",String.valueOf(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mPhoneNumbers.get(0)),null));
				                intent.addCategory(Intent.CATEGORY_DEFAULT);
				                intent.setType("vnd.android-dir/mms-sms");
				                intent.setData(Uri.parse("smsto:"+((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mPhoneNumbers.get(0).getNumber()));
				                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                startActivity(intent);
				                
				    			((Contact)mObject).setMostUsedOrder(1, mActivity,settings);
								new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);	
			    			    finish();
							}
							else
							{
								Toast.makeText(getBaseContext(),"Contact as no Phone Numbers", Toast.LENGTH_LONG).show();
							}
							
			    		}
						else if(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mAction == 3){
							// Shows the contact card anchored on the root view; the popup stays
							// open behind it.
							Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mContactId);
							QuickContact.showQuickContact(getBaseContext(), mView, contactUri, QuickContact.MODE_SMALL, null);			
			    			((Contact)mObject).setMostUsedOrder(1, mActivity,settings);
							new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);	
						}
						
			    		
					}
					else if(mObject instanceof Bookmark){
					
	    			    // Opens the bookmark's URL with ACTION_VIEW, records the use, saves and
	    			    // closes.
	    			    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(((Bookmark)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mUrl)));
	    			    startActivity(browserIntent);
	    			    ((Bookmark)mObject).setMostUsedOrder(1, mActivity,settings);
	    			   	new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);	
		    			finish();
			    	}
				}
				else if(animation == mAnimations[CLOSE_ANIMATION]){
					// Outside widget mode, pressing close while the name has focus clears the
					// focus and hides the keyboard. A null current focus passes a null window
					// token.
					if(KEY_WIDGET == 0 && mhasFocus){
						mFolderName.clearFocus();
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
						inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				else if(animation == mAnimations[FOLDER_NAME_ANIMATION]){
					// While the name is being edited, the add button is hidden and close shows
					// done. Otherwise add returns in widget mode and close shows the close icon.
					if(mhasFocus){
						  mAdd.setVisibility(View.GONE);
						  mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_done));
					  }
					  else{
						  if(KEY_WIDGET != 0){
							  mAdd.setVisibility(View.VISIBLE);
						  }
						  mClose.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_close));
					}
				}
				else if(animation == mAnimations[ADD_ANIMATION]){
					// Opens the app chooser for this widget's id once the add button's animation
					// ends.
					Intent intent = new Intent(mActivity, ChooseAppsGrid.class);
					mWidget=true;
					intent.putExtra("appWidgetId", KEY_WIDGET);
					startActivity(intent);
				}
				

        	}

        	
			public void onAnimationRepeat(Animation animation) {
					
				
        	}
        	 protected MediaPlayer _mediaPlayer;
        	@Override
        	protected void onStart()
        	{
        	    super.onStart();
        	}
        	@Override
        	protected void onDestroy()
        	{
        	    super.onDestroy();
        	}
			/**
			 * The previous player is released before a new one is created, so overlapping clicks do
			 * not stack players.
			 */
			public void playFromResource(int mSound) {
				if(_mediaPlayer!=null)
				_mediaPlayer.release();
				_mediaPlayer = MediaPlayer.create(this, mSound);
				_mediaPlayer.start();
		   
		}
		
		/**
		 * Builds the four-entry contact menu once in onCreate. The listener always acts on the
		 * contact at PositionClicked.
		 */
		public void setupQuickAction() {
			
			ActionItem callItem 	= new ActionItem(ID_CALL, "Call", getResources().getDrawable(R.drawable.ic_call));
			ActionItem messageItem 	= new ActionItem(ID_MESSAGE, "Message", getResources().getDrawable(R.drawable.ic_sms));
			ActionItem contactItem 	= new ActionItem(ID_CONTACT, "Contact", getResources().getDrawable(R.drawable.ic_contact_card));
			ActionItem mailItem 	= new ActionItem(ID_MAIL, "Email", getResources().getDrawable(R.drawable.ic_mail));
	
			mQuickAction 	= new QuickAction(this);
			
			mQuickAction.addActionItem(callItem);
	        mQuickAction.addActionItem(messageItem);
	        mQuickAction.addActionItem(contactItem);
	        mQuickAction.addActionItem(mailItem);
	        
			mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
		    public void onItemClick(QuickAction source, int pos, int actionId) {
		    	
		    	if(actionId == ID_CONTACT){
		    		// Shows the system contact card for the contact's id.
		    		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mContactId);
					QuickContact.showQuickContact(getBaseContext(), mView, contactUri, QuickContact.MODE_SMALL, null);															
		    	}
		    	else if(actionId == ID_CALL){
		    		ArrayList<String> phones = new ArrayList<String>();
		    		
		    		// Reads numbers fresh from the contacts provider by contact id, rather than
		    		// from the stored mPhoneNumbers used for direct taps.
		    		Cursor phonesCursor = getContentResolver().query(
		    	    		Phone.CONTENT_URI,
		    	    		null,
		    	    		ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
		    	    		new String[] { String.valueOf(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mContactId) }, 
		    	    		null);
		    	    		
		    	    	while (phonesCursor.moveToNext()) {
		    	    		String number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));	    	    			
		    	    			phones.add(number);
		    	    	}	
		    	    	
		    	    	phonesCursor.close();
		    	    	
		    	    	// No numbers: a toast, and the return leaves the popup open.
		    	    	if(phones.isEmpty()){
		    	    		Toast.makeText(getBaseContext(),"Contact as no Phone Numbers", Toast.LENGTH_LONG).show();
		    	    		return;
		    	    	}
		    	    	
		    	                // Only the first number returned is dialled, in whatever order the
		    	                // provider gives.
		    	                String phonenumber = phones.get(0);
		   
		    	        		Uri number = Uri.parse("tel:"+phonenumber);
		    	    		    Intent dialIntent = new Intent(Intent.ACTION_CALL, number);
		    	    		    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    		    startActivity(dialIntent);			    	    				    	                		
		    	                finish();
		    	    		
		    	    }
		    	    	else if(actionId == ID_MESSAGE){
		    	    		ArrayList<String> phones = new ArrayList<String>();
		    	    	
		    	    		if (!phones.isEmpty()) {
		    	    			phones.clear();
		    	    		}
		    	    		
		    	    		// The same per-contact phone query as the call action; the first
		    	    		// number becomes the smsto: target.
		    	    		Cursor phonesCursor = getContentResolver().query(
		    	    				
		    	    				Phone.CONTENT_URI,
		    	    				null,
		    	    				ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
		    	    				new String[] { String.valueOf(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mContactId) }, 
		    	    				null);
		    	    		
		    	    		
		    	    		while (phonesCursor.moveToNext()) {
		    	    			String number = phonesCursor.getString(phonesCursor.getColumnIndex(Phone.NUMBER));	    	    			
		    	    			phones.add(number);
		    	    		}	
		    	    		
		    	    		phonesCursor.close();	
		    	    		
		    	    		if(phones.isEmpty()){
		    	    			Toast.makeText(getBaseContext(),"Contact as no Phone Numbers", Toast.LENGTH_LONG).show();
		    	    			return;
		    	    		}
		    	    		
		    	                String phonenumber = phones.get(0);
		    	                
		    	                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms",phonenumber,null));
		    	                intent.addCategory(Intent.CATEGORY_DEFAULT);
		    	                intent.setType("vnd.android-dir/mms-sms");
		    	                intent.setData(Uri.parse("smsto:"+phonenumber));
		    	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	                startActivity(intent);
		    	                
								finish();
		    	    		
		    	    	}
		    	    	else if(actionId == ID_MAIL){
		    	    		 
		    	    		ArrayList<String> allids = new ArrayList<String>();
		    	    		
		    	    		if (!allids.isEmpty()) {
		    	    			allids.clear();
		    	    		}
		    	    		
		    	    		// Collects every address in the Email rows' DATA column for the
		    	    		// contact. Only the first is used as the mailto: target, and the popup
		    	    		// closes after starting the mail app.
		    	    		Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { String.valueOf(((Contact)FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked)).mContactId) }, null);
		    	    		int emailIdx = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

		    	    		if (emails.moveToFirst()) {
		    	    		    while (!emails.isAfterLast()) {
		    	    		        String emailid = emails.getString(emailIdx);
		    	    		        allids.add(emailid);
		    	    		        emails.moveToNext();
		    	    		    }
		    	    		   
		    	    		}
		    	    		emails.close();

		    	    		if(!allids.isEmpty()){
		    	    			String mailTo = allids.get(0);
		    	    			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
		    	    			intent.setType("message/rfc822");
		    	    			intent.setData(Uri.parse("mailto:" + mailTo));
		    	    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	    			startActivity(intent);
		    	    			finish();
		    	    		}
		    	    		else
		    	    		{
		    	    			Toast.makeText(mActivity, "Contact as no Email", Toast.LENGTH_SHORT).show();
		    	    		}
		    	    		
		    	    	}
		    	    	

		    	
		    }
		});
		}
		  /**
		   * Built in setupQuickAction and shown from onAnimationEnd when a contact's action is 0.
		   */
		  QuickAction mQuickAction;
			// Identifiers for our menu items.
			  private static final int ID_CALL     = 1;
			  private static final int ID_MESSAGE    = 2;
			  private static final int ID_CONTACT    = 3;
			  private static final int ID_MAIL   = 4;
			
			@Override
			protected void onPause() {
				
				super.onPause();
				if(mGridViewAdapter.mFlipBack!=null)
			    	mGridViewAdapter.mFlipBack.removeCallbacksAndMessages(mGridViewAdapter.flipAnimation);
			    if(mGridViewAdapter.mFlipFront!=null)
			    	mGridViewAdapter.mFlipFront.removeCallbacksAndMessages(mGridViewAdapter.flipAnimation);

			}
			
			@Override
			protected void onStop() {
				super.onStop();
				if(mGridViewAdapter.mFlipBack!=null)
			    	mGridViewAdapter.mFlipBack.removeCallbacksAndMessages(mGridViewAdapter.flipAnimation);
			    if(mGridViewAdapter.mFlipFront!=null)
			    	mGridViewAdapter.mFlipFront.removeCallbacksAndMessages(mGridViewAdapter.flipAnimation);
			}
			
		/**
		 * PIN dialog for two cases. A null mObject means unlock the folder: the correct PIN
		 * reveals the grid and a wrong one closes the popup. An Application means unlock that app:
		 * the correct PIN launches it, records use, clears its notification and saves, and a wrong
		 * one reveals the grid again.
		 */
		public void showDialog(final Object mObject){
			
		   
		     // A translucent full-window dialog over the hidden grid, cancellable with back.
		     dialog = new Dialog(mActivity,android.R.style.Theme_Translucent);
	         dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		     dialog.setCancelable(true);
			 dialog.setContentView(R.layout.dialog_pass);
			 final EditText userInput = ((EditText) dialog.findViewById(R.id.pin_box));
			 userInput.setInputType(InputType.TYPE_CLASS_NUMBER); 
		     Button mDone = ((Button) dialog.findViewById(R.id.close));
		     	mDone.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
	            		// The entry is compared as text with "lock_pin", whose default when
	            		// nothing is stored is "-0000".
	            		if(userInput.getText().toString().equals(settings.getString("lock_pin", "-0000"))){
	            			if(mObject == null){
		            			mView.setVisibility(View.VISIBLE);
		            			dialog.dismiss();
		            			mActivity.getWindow().setBackgroundDrawableResource(R.drawable.popup_full_dark);
		            			mView.setBackgroundColor(Color.parseColor(convertToARGB(settings.getInt("widget_background_color",Color.TRANSPARENT))));
	            			}
	            			else
	            			{
	            				startActivity(((Application)mObject).mLaunchIntent);
	            				((Application)mObject).setMostUsedOrder(1,mActivity, settings);
	            				// -999 marks an app with no notification to cancel; otherwise its
	            				// notification is removed through the listener service.
	            				if(((Application)mObject).mNotificationId!=-999)		
	            					NotificationsService.mNotificationListenerService.cancelNotification(((Application)mObject).mPackage,((Application)mObject).mNotificationTag,((Application)mObject).mNotificationId);
	            				 ((Application)mObject).setNotification(false,mActivity);
	            				new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
	            				dialog.dismiss();
	            				finish();
	            			}
	            		}
	            		else
	            		{
	            			if(mObject == null)
	            				finish();
	            			else{
	            				mView.setVisibility(View.VISIBLE);
		            			dialog.dismiss();
		            			mActivity.getWindow().setBackgroundDrawableResource(R.drawable.popup_full_dark);
		            			mView.setBackgroundColor(Color.parseColor(convertToARGB(settings.getInt("widget_background_color",Color.TRANSPARENT))));
		            			// Clicks the zoomed icon view left over from zoomImageFromThumb.
		            			expandedImageView.performClick();


	            			}
	            			
	            		}
	            		
	            	}
					
	            });
        	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Back on an app's PIN dialog brings the grid back, as a wrong PIN does.
					if(mObject != null){
						mView.setVisibility(View.VISIBLE);
						mActivity.getWindow().setBackgroundDrawableResource(R.drawable.popup_full_dark);
						mView.setBackgroundColor(Color.parseColor(convertToARGB(settings.getInt("widget_background_color",Color.TRANSPARENT))));
					}
				}
			});
        	dialog.setOnDismissListener(new OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					  // For a folder unlock, any dismissal without the correct PIN closes the
					  // popup, including cancelling with back. The correct-PIN branch dismisses
					  // with matching text, so the popup stays.
					  if(mObject == null && !userInput.getText().toString().equals(settings.getString("lock_pin", "-0000"))){
   						finish();
   					}						
				}
            });
	        dialog.show();	        
	        		
		}
	    /**
	     * Zooms the tapped app icon from its cell to the container's bounds, and launches the app
	     * or asks for its PIN partway through.
	     */
	    private void zoomImageFromThumb(final View thumbView, Bitmap mIcon) {
	    
	        if (mCurrentAnimator != null) {
	            mCurrentAnimator.cancel();
	        }	
	        DisplayMetrics displayMetrics = new DisplayMetrics();
	        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
	        
	     
	        expandedImageView = (ImageView) findViewById(R.id.expanded_image);
	        expandedImageView.setImageBitmap(mIcon);

	        final Rect startBounds = new Rect();
	        final Rect finalBounds = new Rect();
	        final Point globalOffset = new Point();

	        // Both rectangles are taken in screen coordinates, then shifted by the container's
	        // offset so that they share the container's coordinate space.
	        thumbView.getGlobalVisibleRect(startBounds);
	        findViewById(R.id.container).getGlobalVisibleRect(finalBounds, globalOffset);
	        
	        startBounds.offset(-globalOffset.x, -globalOffset.y);
	        finalBounds.offset(-globalOffset.x, -globalOffset.y);
	        float startScale;
	        // Widens the start rectangle to the final aspect ratio so that scaling stays uniform.
	        // With a 1000x500 final and a 100x100 start, 2.0 > 1.0, so startScale is 100/500 =
	        // 0.2, the start width becomes 200, and 50 px is added on each side.
	        if ((float) finalBounds.width() / finalBounds.height()
	                > (float) startBounds.width() / startBounds.height()) {
	      
	            startScale = (float) startBounds.height() / finalBounds.height();
	            float startWidth = startScale * finalBounds.width();
	            float deltaWidth = (startWidth - startBounds.width()) / 2;
	            startBounds.left -= deltaWidth;
	            startBounds.right += deltaWidth;
	        } else {
	            startScale = (float) startBounds.width() / finalBounds.width();
	            float startHeight = startScale * finalBounds.height();
	            float deltaHeight = (startHeight - startBounds.height()) / 2;
	            startBounds.top -= deltaHeight;
	            startBounds.bottom += deltaHeight;
	        }
	        // Hides the thumbnail during the zoom. A pivot at 0,0 makes scaling grow from the
	        // top-left corner, which the X and Y animations move.
	        thumbView.setAlpha(0f);
	        expandedImageView.setVisibility(View.VISIBLE);
	        expandedImageView.setPivotX(0f);
	        expandedImageView.setPivotY(0f);
	        // Construct and run the parallel animation of the four translation and
	        // scale properties (X, Y, SCALE_X, and SCALE_Y).
	        mLOCKED = false;
	        AnimatorSet set = new AnimatorSet();
	        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBounds.left,finalBounds.left))
	                .with(ObjectAnimator
	                        .ofFloat(expandedImageView,
	                                View.Y,startBounds.top,finalBounds.top))
	                .with(ObjectAnimator.ofFloat(expandedImageView,
	                        View.SCALE_X, startScale, 1f))
	                .with(ObjectAnimator.ofFloat(expandedImageView,
	                        View.SCALE_Y, startScale, 1f));
	        set.setDuration(mShortAnimationDuration);
	        set.setInterpolator(new DecelerateInterpolator());
	        set.addListener(new AnimatorListenerAdapter() {
	            @Override
	            public void onAnimationEnd(Animator animation) {
	                mCurrentAnimator = null;
	                // The popup closes when the zoom ends unless the PIN dialog is waiting.
	                if(!mLOCKED)
	                	finish();
	            }
	            @Override
	            public void onAnimationCancel(Animator animation) {
	                // A cancelled zoom only clears the reference and never finishes the activity.
	                mCurrentAnimator = null;
	            }
	            @Override
	            public void onAnimationStart(Animator animation) {
	            	 // Runs 120 ms into the 200 ms zoom. zoomImageFromThumb is only reached for
	            	 // Application items, which the cast relies on.
	            	 Handler handler = new Handler();
			         handler.postDelayed(new Runnable() {
				         public void run() {
				     		Object mObject =  FoldersService.mFolders.get(KEY_FOLDER).mObjectsList.get(PositionClicked);
		    				
		    				// A locked app with the lock feature on goes to the PIN dialog instead
		    				// of launching.
		    				if(((Application)mObject).mLocked && settings.getBoolean("lock_activated",false)){
		    					mLOCKED = true;
		    					showDialog(mObject);
		    				}
		    				else
		    				{
		    					mLOCKED = false;
		    					 startActivity(((Application)mObject).mLaunchIntent);
		    					 if(((Application)mObject).mNotificationId!=-999)		
			    					NotificationsService.mNotificationListenerService.cancelNotification(((Application)mObject).mPackage,((Application)mObject).mNotificationTag,((Application)mObject).mNotificationId);
			    				 ((Application)mObject).setMostUsedOrder(1,mActivity, settings);
		    					 new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
			    				((Application)mObject).setNotification(false,mActivity);
		    				}
				         }				    	
				    }, mShortAnimationDuration - 80);
	            }
	        });
	        // Hides the grid and makes the window transparent, so only the zooming icon stays
	        // visible.
	        mView.setVisibility(View.INVISIBLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        set.start();
	        // Kept so that a later zoom can cancel this one.
	        mCurrentAnimator = set;
	    }
	    /**
	     * True while an app's PIN dialog is pending from the current zoom.
	     */
	    boolean mLOCKED = false;

}
