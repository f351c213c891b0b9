/*
 * Shows FoldersService.mBookmarks as list rows and lets the user move a tapped bookmark into a
 * folder. A row tap saves its position in mPosition and plays a zoom animation. When that
 * animation ends, CategoryDialog opens for the saved position. Folder names are read from the
 * default shared preferences, sorted and offered as dialog items. A choice updates the bookmark's
 * folder, saves FoldersService.mAllObjectsList in the background with SaveDataAsync and refreshes
 * the list.
 */
package com.dratanex.suite.apps.organizer.bookmarks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.util.ArrayList;
import java.util.Collections;

public class BookmarksAdapter extends BaseAdapter implements Animation.AnimationListener  {

    /**
     * Reassigned on every getView call, so it only refers to the row being bound at that moment.
     */
    ViewHolder holder = null;
    private Activity mActivity;
    public LayoutInflater inflater;
    /**
     * Position of the most recently tapped row. CategoryDialog reads it once the animation has
     * ended, not at tap time.
     */
    int mPosition;
    public SharedPreferences settings;
    
    private Animation viewanimZoomIn;
    
    public BookmarksAdapter(Activity activity) {
        
    	mActivity = activity;
    	inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        
        // A single Animation instance serves every row, so onAnimationEnd recognises it by
        // identity.
        viewanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
        viewanimZoomIn.setAnimationListener(this);
        
        settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    @Override
    public int getCount() {

            return FoldersService.mBookmarks.size();
    }
    @Override
    public Object getItem(int position) {
    	return FoldersService.mBookmarks.get(position);
    }

    @Override
    public long getItemId(int position) {
            return 0;
    }
    
    public class ViewHolder {
        
		
		TextView mBookmarkName;
		TextView mBookmarkVisits;
		TextView mBookmarkLastVisits;
		TextView mBookmarkCategory;
		ImageView mThumbnail;
		ImageView mFavicon;
        
    }
    

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	    
    	// A null convertView means a fresh row. Its child views are looked up once and kept in the
    	// tag, so recycled rows skip findViewById.
    	if(convertView == null){
    		
    		holder = new ViewHolder();
    		
    		convertView = inflater.inflate(R.layout.bookmarks_tablerow, null);
    		
    		holder.mBookmarkName = ((TextView) convertView.findViewById(R.id.title));
    		holder.mBookmarkVisits = ((TextView) convertView.findViewById(R.id.visits));
    		holder.mFavicon = ((ImageView) convertView.findViewById(R.id.favicon));
    		holder.mThumbnail = ((ImageView) convertView.findViewById(R.id.thumb));
    		holder.mBookmarkLastVisits = ((TextView) convertView.findViewById(R.id.lastvisit));
    		holder.mBookmarkCategory= ((TextView) convertView.findViewById(R.id.category));
    		
    		
    		
    		convertView.setTag(holder);
    	
    	}
    	else {
    	
    		holder = (ViewHolder) convertView.getTag();
    		
    	}
    	
    	// only the part of the stored name before the separator is shown
    	holder.mBookmarkName.setText(FoldersService.mBookmarks.get(position).mName.split("\u00c3")[0]);
    	// Every field is set on every bind, so a recycled row never shows values from the bookmark
    	// it held before.
    	holder.mBookmarkCategory.setText(FoldersService.mBookmarks.get(position).mFolder);
    	holder.mFavicon.setImageBitmap(FoldersService.mBookmarks.get(position).mFavIcon);
    	holder.mBookmarkLastVisits.setText(FoldersService.mBookmarks.get(position).mLastVisited);
    	// A count of 0 shows "Times Visited: Unknown"; a count of 7 shows "Times Visited: 7".
    	holder.mBookmarkVisits.setText("Times Visited: " + (FoldersService.mBookmarks.get(position).mTimesVisited == 0 ? "Unknown" : FoldersService.mBookmarks.get(position).mTimesVisited));

    	    
	    holder.mThumbnail.setImageBitmap(FoldersService.mBookmarks.get(position).mIcon);
	    
	    // The listener is replaced on each bind, so a recycled view always reports the position it
	    // currently shows.
	    convertView.setOnClickListener(new View.OnClickListener() {
			
		    @Override
	        public void onClick(View v) {		        	
	            mPosition = position;
	        	v.startAnimation(viewanimZoomIn);  
		    }
		});
	    
	    
	    return convertView;
    	
    }

    public void onAnimationEnd(Animation animation) {
   
    	
    	// Only the zoom animation opens the dialog; any other animation is ignored.
    	if(animation == viewanimZoomIn){
    		             
    		CategoryDialog();
            
        }
	
    }
	
	public void onAnimationRepeat(Animation animation) {
	
	}
	
	public void onAnimationStart(Animation animation) {
		
	}
	
	
	public void CategoryDialog(){
	
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final ArrayList<String> mFoldersList = new ArrayList<String>();
		
		// Folder names are stored as a count under Categories_size plus one string per index,
		// Categories_0 to Categories_(size-1). A missing count gives 0 names, and a missing entry
		// adds null.
		int size = settings.getInt("Categories_size", 0);
		
	    if(!mFoldersList.isEmpty()){                                         
	    	mFoldersList.clear();
	    }
		        for(int i=0;i<size;i++)
		        {
		        	mFoldersList.add(settings.getString("Categories_" + i, null));
		        	
		        	
		        }		       			          
		          
		            // The items are copied from the list after sorting, so a choice index maps
		            // straight back into mFoldersList.
		            Collections.sort(mFoldersList,String.CASE_INSENSITIVE_ORDER); 
		            
		            CharSequence[] options = new CharSequence[mFoldersList.size()];
	                mFoldersList.toArray(options);
		       
		          
		         
		          builder.setTitle(FoldersService.mBookmarks.get(mPosition).mName);
		          
		                
		          DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		          
		          mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		       
		          float scale = metrics.density;
		          // Converts 52 dp to pixels: at density 2.0 this gives 104, at 1.5 it gives 78.
		          int IconSize = (int) (52 * scale);
		          
		          // Redraws the bookmark's icon into a square bitmap of IconSize, so the dialog
		          // icon has the same size whatever the source.
		          builder.setIcon(new BitmapDrawable(mActivity.getResources(), drawableToBitmap(new BitmapDrawable(mActivity.getResources(),FoldersService.mBookmarks.get(mPosition).mIcon),IconSize)));
		          
		          // The remove button appears only when the bookmark is in a folder. Removing sets
		          // the folder to the empty string.
		          if(!FoldersService.mBookmarks.get(mPosition).mFolder.equals(""))
		          {
		        	  builder.setPositiveButton("Remove From Folder", new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int id) 
		    			{

		    				FoldersService.mBookmarks.get(mPosition).setFolder("", mActivity);
		    				new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
		    				notifyDataSetChanged();
		    				dialog.cancel();
		    			}
		    		});
		          }
		            
		          builder.setItems(options, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int choice) {
		    	    	
		    	    	// choice indexes the sorted list, which matches the order of the options
		    	    	// shown.
		    	    	FoldersService.mBookmarks.get(mPosition).setFolder(mFoldersList.get(choice), mActivity);
		    	    	new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
		    	    	notifyDataSetChanged();
		    	    	dialog.cancel(); 

		    	    }
		        	     
		        });
		          
		        AlertDialog alert = builder.create();
		      
		        alert.show();
	}
	
	
	/**
	 * Stretches the drawable over a size-by-size ARGB_8888 bitmap, so the source aspect ratio is
	 * not kept.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int size) {
	
	   Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	   Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	
	    return bitmap;
}



    
}
