/*
 * Builds a menu from a menu XML resource plus any items added later, and slides it in and out over
 * the content with translate animations. The constructor inflates the layout, hides the view and
 * wires the list and overlay taps. init() sets the listener, the slide duration and the list's
 * adapter, so addMenuItem() needs init() first. show() and hide() animate the list's parent, and
 * menuIsShown, which dispatchKeyEvent reads, stays true until the slide-out has had its full
 * duration.
 */
package com.dratanex.suite.apps.organizer.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.R;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * A menu that slides in from the left over the content. A tap on an item hides it and reports the
 * item's id; a tap beside it, or back, only hides it.
 */
public class SlideMenu extends LinearLayout {

	/**
	 * One row of the menu: the id reported on a tap, an icon that may be null, and the label.
	 */
	public static class SlideMenuItem {
		public int mID;
		public Drawable mICON;
		public String mLABEL;
	}

	/**
	 * True from show() until the delayed end of hide(); while true, back keys go to the menu.
	 */
	public boolean menuIsShown = false;
	private ArrayList<SlideMenuItem> mItems = new ArrayList<SlideMenuItem>();
	private OnSlideMenuItemClickListener mListener;
	private int mSlideDuration;
	private View mMenu;
	private TextView mHeader;
	private ListView mListView;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.slidemenu, this, true);
		mHeader = (TextView) findViewById(R.id.menu_header);
		mListView = (ListView) findViewById(R.id.menu_listview);
		// The list's parent is the view that show() and hide() animate.
		mMenu = (View) mListView.getParent();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hide();
				// position indexes mItems directly, because the adapter was built on that same
				// list.
				mListener.onSlideMenuItemClick(mItems.get(position).mID);
			}
		});
		findViewById(R.id.overlay).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		// Focusable in touch mode so that requestFocus() in show() can take focus and key events
		// reach dispatchKeyEvent.
		setFocusableInTouchMode(true);
		setVisibility(View.GONE);
	}

	/**
	 * Readies the menu for a new set of items: those of menuResource first, then the added ones.
	 */
	public void init(Activity activity, int menuResource, OnSlideMenuItemClickListener listener, int slideDuration) {
		mListener = listener;
		mSlideDuration = slideDuration;
		// Clearing first keeps a second init() from doubling the items.
		mItems.clear();
		try {
			XmlResourceParser xml = activity.getResources().getXml(menuResource);
			// Walks the whole document; every item start tag, at any depth, becomes a row.
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && xml.getName().equals("item")) {
					SlideMenuItem item = new SlideMenuItem();
					// Id and icon are 0 when the attribute is absent, and an icon of 0 leaves
					// mICON null.
					item.mID = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);
					int icon = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "icon", 0);
					item.mICON = icon == 0 ? null : activity.getResources().getDrawable(icon);
					item.mLABEL = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "title");
					mItems.add(item);
				}
			}
			xml.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListView.setAdapter(new ArrayAdapter<SlideMenuItem>(activity, R.layout.slidemenu_listitem, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list offers one and only inflates otherwise.
				if (convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.slidemenu_listitem, parent, false);
				((ImageView) convertView.findViewById(R.id.menu_icon)).setImageDrawable(getItem(position).mICON);
				((TextView) convertView.findViewById(R.id.menu_label)).setText(getItem(position).mLABEL);
				return convertView;
			}
		});
	}

	public void setHeaderImage(String header) {
		mHeader.setText(header);
	}

	public void addMenuItem(SlideMenuItem item) {
		// Added items come after those read from the XML.
		mItems.add(item);
		((ArrayAdapter<?>) mListView.getAdapter()).notifyDataSetChanged();
	}

	public void show() {
		menuIsShown = true;
		setVisibility(View.VISIBLE);
		requestFocus();
		// Moves the panel from one full own width to the left into its place.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, 0, 0, 0, 0);
		in.setDuration(mSlideDuration);
		mMenu.startAnimation(in);
	}

	public void hide() {
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, 0, 0, 0, 0);
		out.setDuration(mSlideDuration);
		mMenu.startAnimation(out);
		// The view goes GONE only after the slide-out's duration, so the animation stays visible;
		// until then back is still taken.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				setVisibility(View.GONE);
				menuIsShown = false;
			}
		}, mSlideDuration);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up while shown but hides only on up, so one press
		// hides once and nothing behind sees it.
		if (menuIsShown && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				hide();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
