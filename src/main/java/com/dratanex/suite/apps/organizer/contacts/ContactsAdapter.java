/*
 * Shows FoldersService.mContacts as list rows with three tap targets. A row tap plays a zoom
 * animation and, when it ends, opens a folder picker built from the stored category names. A tap
 * on the action icon plays a second animation; when it ends, the contact's quick action moves to
 * the next of four values. A tap on the picture offers a default or custom picture, and the custom
 * choice starts an image picker. Every handler first writes the static mPosition, which the
 * animation and dialog callbacks read later. Each change saves FoldersService.mAllObjectsList with
 * SaveDataAsync and refreshes the list.
 */
package com.dratanex.suite.apps.organizer.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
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

public class ContactsAdapter extends BaseAdapter implements Animation.AnimationListener  {

    ViewHolder holder = null;
    private Activity mActivity;
    public LayoutInflater inflater;
    /**
     * Static, so it is shared by every instance of this adapter and can be read without one. It
     * holds the row last tapped by any of the three handlers, including the row whose picture
     * picker was launched.
     */
    public static int mPosition;
    
    public SharedPreferences settings;

    public ContactsAdapter(Activity activity) {
        
    	mActivity = activity;
    	inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        
    	// Both animations come from the same resource, but they are separate instances so
    	// onAnimationEnd can tell a row tap from an action tap.
    	viewanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
    	viewanimZoomIn.setAnimationListener(this);
        
        mButtonActionanimZoomIn = AnimationUtils.loadAnimation(mActivity, R.anim.image_click);
    	mButtonActionanimZoomIn.setAnimationListener(this);
        
        settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
    	
    }

    @Override
    public int getCount() {
            return FoldersService.mContacts.size();
    }
    @Override
    public Object getItem(int position) {
    	return FoldersService.mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
            return position;
    }
    
    public class ViewHolder {
        
		TextView mContactName;
		TextView mContactCategory;
		ImageView mContactIcon;
		ImageView mContactAction;
		TextView mContactBirth;
		TextView mContactFacebook;
        
    }
    

	Animation viewanimZoomIn ;
	Animation mButtonActionanimZoomIn ;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	    
    	if(convertView == null){
    		
    		holder = new ViewHolder();
    		
    		convertView = inflater.inflate(R.layout.contacts_tablerow, null);
    		
    		holder.mContactName = ((TextView) convertView.findViewById(R.id.title));
    		holder.mContactCategory = ((TextView) convertView.findViewById(R.id.category));
    		holder.mContactIcon = ((ImageView) convertView.findViewById(R.id.favicon));
    		holder.mContactBirth = ((TextView) convertView.findViewById(R.id.birthday));
    		holder.mContactFacebook = ((TextView) convertView.findViewById(R.id.social_network));
    		// A TextView set to marquee ellipsizing only scrolls while it is selected.
    		holder.mContactFacebook.setSelected(true);
    		holder.mContactAction = ((ImageView) convertView.findViewById(R.id.contact_action));
    		    		
    		
    		convertView.setTag(holder);
    		
    	} else {
    			holder = (ViewHolder) convertView.getTag();   		
    	}
    	
    	
    	holder.mContactName.setText(FoldersService.mContacts.get(position).mName);
    	holder.mContactCategory.setText(FoldersService.mContacts.get(position).mFolder);
    	holder.mContactIcon.setImageBitmap(FoldersService.mContacts.get(position).getIcon());
    	holder.mContactBirth.setText(FoldersService.mContacts.get(position).mBirthday);
    	holder.mContactFacebook.setText(FoldersService.mContacts.get(position).mSocialNetwork);
    	// mAction 0 shows the quick-action icon, 1 the call icon and 2 the SMS icon. Any other
    	// value shows the contact-card icon.
    	holder.mContactAction.setImageDrawable(FoldersService.mContacts.get(position).mAction == 0 ? mActivity.getResources().getDrawable(R.drawable.ic_quick_action) :
    		FoldersService.mContacts.get(position).mAction == 1 ? mActivity.getResources().getDrawable(R.drawable.ic_call) : 
    		FoldersService.mContacts.get(position).mAction == 2 ? mActivity.getResources().getDrawable(R.drawable.ic_sms) :
    		mActivity.getResources().getDrawable(R.drawable.ic_contact_card));

    	holder.mContactIcon.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(final View v) {
	            
	        	final String[] items = {"Default Picture", "Custom Picture"};

		        // Preselects "Custom Picture" when mCustomPicture is non-empty, otherwise "Default
		        // Picture". mCustomPicture must be non-null. The item listener is null, so the
		        // choice is read only when OK is pressed.
		        new AlertDialog.Builder(mActivity)
		        		.setSingleChoiceItems(items, FoldersService.mContacts.get(position).mCustomPicture.equals("") ? 0 : 1, null)
		            	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialog, int whichButton) {
		            		
		            			dialog.dismiss();
		            			
		            			// Reads the checked row from the dialog's list view: 0 is the
		            			// default picture, 1 the custom one.
		            			int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
		            			
		            			
		            			if(selectedPosition == 0)
		            			{
		            				// Passing null is the reset path. The list is then redrawn so
		            				// the row shows the icon getIcon now returns.
		            				FoldersService.mContacts.get(position).setCustomPicture(null, mActivity);
		            				notifyDataSetChanged();
		            			}
		            			else
		            			{
		            				// Saved before the picker starts, because the picked image
		            				// arrives later through the activity's result, under request
		            				// code 2.
		            				mPosition = position;
		        					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		        					photoPickerIntent.setType("image/*");
		        					photoPickerIntent.setData(MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		        					mActivity.startActivityForResult(photoPickerIntent,2);
		            			}
		            			
		            		
		            		
		            	   }
		            	}).show();
	        }
	    });
	    convertView.setOnClickListener(new View.OnClickListener() {
		    @Override
	        public void onClick(View v) {
		        mPosition = position;
	        	v.startAnimation(viewanimZoomIn);
		    }
		});
	    
	    
	    holder.mContactAction.setOnClickListener(new View.OnClickListener() {
		    @Override
	        public void onClick(View v) {
		    	mPosition = position;
		    	v.startAnimation(mButtonActionanimZoomIn);
		    	ImageView iv = (ImageView) v;
		       	// Tints the action icon with the highlight colour, then a Handler on the current
		       	// thread clears the tint 400 ms later.
		       	iv.setColorFilter(Color.parseColor("#659fd2"), PorterDuff.Mode.SRC_ATOP);

		       	Handler mHandler = new Handler();
		       	mHandler.postDelayed(new Runnable() {
		       	        public void run() {
		       	        	iv.setColorFilter(null);
		       	        }
		       	 }, 400L);
		    }
		});
	    
	    return convertView;
    	
    }
	
	public void CategoryDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		final ArrayList<String> mFoldersList = new ArrayList<String>();
		
		// Folder names are stored as a count under Categories_size plus one string per index,
		// Categories_0 onward. A missing count gives an empty list, and a missing entry adds null.
		int size = settings.getInt("Categories_size", 0);
		
	    if(!mFoldersList.isEmpty()){                                         
	    	mFoldersList.clear();
	    }
		        for(int i=0;i<size;i++)
		        {
		        	mFoldersList.add(settings.getString("Categories_" + i, null));
		        	
		        	
		        }		       			          
		          
		            // options is copied after sorting, so the choice index in the item listener
		            // lines up with mFoldersList.
		            Collections.sort(mFoldersList,String.CASE_INSENSITIVE_ORDER); 
		            
		            CharSequence[] options = new CharSequence[mFoldersList.size()];
		            
	                mFoldersList.toArray(options);
		       
		          
		         
		          builder.setTitle(FoldersService.mContacts.get(mPosition).mName);
		          
		          
		          DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		          
		          mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		       
		          float scale = metrics.density;
		          // 52 dp in pixels: density 3.0 gives 156.
		          int IconSize = (int) (52 * scale);
		          
		          // The contact's icon is redrawn into a square of IconSize pixels for the dialog
		          // header.
		          builder.setIcon(new BitmapDrawable(mActivity.getResources(), drawableToBitmap(new BitmapDrawable(mActivity.getResources(),FoldersService.mContacts.get(mPosition).getIcon()),IconSize)));

		          // The remove button is shown only for a contact already in a folder. Removing
		          // sets the folder to the empty string.
		          if(!FoldersService.mContacts.get(mPosition).mFolder.equals(""))
		          {
		        	  builder.setPositiveButton("Remove From Folder", new DialogInterface.OnClickListener() 
		    		{
		    			public void onClick(DialogInterface dialog, int id) 
		    			{

		    				FoldersService.mContacts.get(mPosition).setFolder("", mActivity);
		    				new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
		    				notifyDataSetChanged();
		    				dialog.cancel();
		    			}
		    		});
		          }

		          builder.setItems(options, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int choice) {
		    	    	
		    	    	FoldersService.mContacts.get(mPosition).setFolder(mFoldersList.get(choice), mActivity);
		    	    	new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
		    	    	notifyDataSetChanged();
		    	    	dialog.cancel(); 
		    	    }
		        	     
		        });
		          
		        AlertDialog alert = builder.create();
		      
		        alert.show();
	}
	
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The two animations are told apart by identity: a row tap opens the folder dialog, an
		// action tap changes the quick action.
		if(animation == viewanimZoomIn){
        
	    		CategoryDialog();
	        } else if(animation == mButtonActionanimZoomIn){
		         
	        	// cycle through the quick actions
	        	if(FoldersService.mContacts.get(mPosition).mAction == 0){
	        		// 0 becomes 1, 1 becomes 2, 2 becomes 3 and 3 wraps back to 0. A value outside
	        		// 0 to 3 is left unchanged.
	        		FoldersService.mContacts.get(mPosition).mAction = 1;
	        	} else if(FoldersService.mContacts.get(mPosition).mAction == 1){
	        		FoldersService.mContacts.get(mPosition).mAction = 2;
	        	} else if(FoldersService.mContacts.get(mPosition).mAction == 2){
	        		FoldersService.mContacts.get(mPosition).mAction = 3;
	        	} else if(FoldersService.mContacts.get(mPosition).mAction == 3){
	        		FoldersService.mContacts.get(mPosition).mAction = 0;
	        	}
	        
	        	
	        	// The new action is saved and the list redrawn, so the action icon shows the next
	        	// value.
	        	new SaveDataAsync(mActivity).execute(FoldersService.mAllObjectsList);
	            notifyDataSetChanged();
		         
	        }
			
		}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	/**
	 * Draws the drawable stretched over a size-by-size ARGB_8888 bitmap. The aspect ratio of the
	 * source is not kept.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int size) {
		
	   Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	   Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	
	    return bitmap;
	}
	
	

}
