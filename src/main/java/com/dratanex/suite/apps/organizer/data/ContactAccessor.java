/*
 * Syncs the shared contact list in FoldersService with the device's contacts, then hands off to
 * the bookmark loader. getContacts reads every contact sorted by display name and reports progress
 * through the handler. It adds a Contact for each one with a phone number whose name is not yet
 * listed. Contacts whose id no longer appears are taken out of both shared lists. checkPhones is a
 * separate list comparison.
 */
package com.dratanex.suite.apps.organizer.data;

import static com.dratanex.suite.apps.organizer.services.FoldersService.mAllObjectsList;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mApplications;
import static com.dratanex.suite.apps.organizer.services.FoldersService.mContacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.contacts.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ContactAccessor {
	
	private static Cursor cursor;
	
	private static final String[] CONTACT_PROJECTION = new String[] {
		Contacts._ID,
		Contacts.DISPLAY_NAME,
		Contacts.PHOTO_URI,
		Contacts.HAS_PHONE_NUMBER};
	
	/**
	 * Returns true when the lists differ in size or any pair at the same index gives getNumber
	 * values that differ under !=; two empty lists give false.
	 */
	public static boolean checkPhones(List<PhoneNumber> mPhones,List<PhoneNumber> mPhones2)
	{
		if(mPhones.size()==mPhones2.size()){
			for(int i = 0 ; i < mPhones.size(); i++){
				if(mPhones.get(i).getNumber() != mPhones2.get(i).getNumber())
					return true;
			}
		}else{
			return true;
		}
		return false;
	}
	
	public static void getContacts(Handler mHandler,ContentResolver mContentResolver,Context context,int count,boolean mChanges)
	{
		CursorLoader cl = new CursorLoader(
				context, Contacts.CONTENT_URI, 
				CONTACT_PROJECTION, 
				null,
				null,
				Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC");
		Cursor phones = mContentResolver.query(CommonDataKinds.Phone.CONTENT_URI, null,null, null, null);
        List<Long> mContactsTemp = new ArrayList<Long>();
        if(!mContactsTemp.isEmpty())mContactsTemp.clear();
		try {
			cursor = cl.loadInBackground();
			// A null cursor returns early, so neither the removal pass nor the bookmark step runs.
			if(cursor == null){
				if(phones != null)
					phones.close();
				return;
			}
			cursor.moveToFirst();
			phones.close();
		    while ( !(cursor.isAfterLast()) ) {
				long currentId = cursor.getLong(0);
				// Every row's id is kept, with or without a phone number, so the removal pass
				// below drops only contacts that are missing from the device.
				mContactsTemp.add(currentId);
				String currentName = cursor.getString(1);
				Uri myUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,currentId);
				int hasPhone = cursor.getInt(3);
				if(hasPhone>0){
					boolean mContains = false;
					for(int j = 0 ; j<mContacts.size() ; j++)
					{
						// Matching is by name, ignoring case, so two device contacts both named
						// "Ann" yield one entry.
						if(mContacts.get(j).mName.equalsIgnoreCase(currentName) ){
							mContains = true;
							break;
						}
					}
					if(mHandler!=null){
						Message msg = new Message();
						msg.obj=currentName;
						msg.arg1=count;
						mHandler.sendMessage(msg);
					}
					if(!mContains || mContacts.size()==0){
						Contact mtempContact = new Contact();
						mtempContact.setContactId(currentId, mContentResolver, context);
						mtempContact.setName(currentName);
						mtempContact.setContactUri(myUri, mContentResolver);
						mtempContact.setIcon(context, context.getContentResolver());
						mtempContact.mFolder = "";
						// The order comes from the application count, which does not change in
						// this loop: with 30 apps, every new contact gets 31.
						mtempContact.mOrder = mApplications.size()+1;
						mAllObjectsList.add(mtempContact);
						mContacts.add((Contact) mAllObjectsList.get(mAllObjectsList.size()-1));
						mChanges = true;
					}
				}
				cursor.moveToNext();
			}
		} finally {  
			cl.stopLoading(); 
			if(cursor != null)cursor.close();
		}
		// drop contacts that no longer exist on the device
		for(int k = 0 ; k<mContacts.size() ; k++)
		{
			if(!mContactsTemp.contains(mContacts.get(k).mContactId)){
				mContacts.get(k).setFolder("",context);
				mAllObjectsList.remove(mContacts.get(k));
				mContacts.remove(mContacts.get(k));
				// Stepping back keeps the index on the element that shifted into the removed slot.
				k--;
				mChanges = true;
			}
		}
		// mChanges is a parameter, so the flag set above travels on only as this argument.
		UserBookmarks.getBookmarks(mHandler,mContentResolver,context,count,mChanges,false);
	}
}
