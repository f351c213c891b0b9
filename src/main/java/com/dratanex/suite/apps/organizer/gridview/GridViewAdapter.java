/*
 * Adapter that draws applications, bookmarks and contacts as square grid cells sized to the column
 * count. In edit mode, each cell's remove button takes its item out of the open folder. The remove
 * button and the flip cycle work through static state in GridViewDragNDrop: the current adapter,
 * the grid view, the timer and the handler. When the list holds a contact, the adapter also runs a
 * repeating cycle on the main thread: setAnimation flips a visible contact cell that has a
 * birthday icon, onAnimationEnd holds it, flips it back and schedules the next flip. The cycle
 * ends once another adapter replaces this one in GridViewDragNDrop.
 */
package com.dratanex.suite.apps.organizer.gridview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.R;
import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.bookmarks.Bookmark;
import com.dratanex.suite.apps.organizer.contacts.Contact;
import com.dratanex.suite.apps.organizer.data.SaveDataAsync;
import com.dratanex.suite.apps.organizer.services.FoldersService;
import com.dratanex.suite.apps.organizer.utils.FlipAnimation;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GridViewAdapter extends BaseDynamicGridAdapter implements Animation.AnimationListener {

    /**
     * Views of the cell flipped most recently, shared by setAnimation and onAnimationEnd so the
     * same cell can be flipped back.
     */
    ImageView iconLayoutStart_1, iconLayoutStart_2;
    FlipAnimation flipAnimation;
    View rootLayoutStart;
    /**
     * Handler that triggers the next call to setAnimation: 5 seconds after construction, 3 seconds
     * after a flip back, or 3 seconds after a retry on an off-screen cell.
     */
    public Handler mFlipBack = null;
    public Handler mFlipFront = null;
    /**
     * Index of the last flipped item; -1 until the first flip, so the random pick can avoid
     * choosing the same cell twice in a row.
     */
    int mPreviousFlip = -1;
    /**
     * Consecutive random picks that found no flippable contact; at 10 setAnimation falls back to
     * the last birthday contact.
     */
    int mCounts = 0;

    String color;
    int columnCount;
    /**
     * Side of each square cell in pixels; stays 0 for column counts outside 3 to 8.
     */
    int scaledWidth;
    SharedPreferences settings;
    boolean mWidget;
    public Drawable mFacebookIcon;
    List<Object> mFolder;

    public GridViewAdapter(final Context context, final List<Object> folders,
                           final int columnCount, String color, final SharedPreferences settings,
                           final boolean widget, final Drawable facebookIcon) {
        super(context, folders, columnCount);
        mCounts = 0;
        this.color = color;
        this.columnCount = columnCount;
        this.settings = settings;
        mWidget = widget;
        mFacebookIcon = facebookIcon;
        mFolder = folders;

        // Converts dp to pixels with the display density, e.g. 4 columns at density 2.0 give 68 *
        // 2.0 = 136 px.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);
        float density = displaymetrics.density;

        if (columnCount == 3) {
            scaledWidth = (int) (92 * density);
        }
        if (columnCount == 4) {
            scaledWidth = (int) (68 * density);
        }
        if (columnCount == 5) {
            scaledWidth = (int) (60 * density);
        }
        if (columnCount == 6) {
            scaledWidth = (int) (52 * density);
        }
        if (columnCount == 7) {
            scaledWidth = (int) (44 * density);
        }
        if (columnCount == 8) {
            scaledWidth = (int) (36 * density);
        }

        // Starts one flip cycle, 5 seconds after construction, only if at least one contact is
        // present; the break keeps it to a single handler.
        for (int i = 0; i < folders.size(); i++) {
            if (getItem(i) instanceof Contact) {
                mFlipBack = new Handler();
                mFlipBack.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setAnimation(mFolder);
                    }
                }, 5000);
                break;
            }
        }

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // Inflates and tags a holder only for new views; recycled views reuse theirs, and build
        // resets the visibilities that differ by item type.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Take the Object out of the adapter and pass it into the UI
        if (getItem(position) instanceof Application) {
            holder.build((Application) getItem(position));
        } else if (getItem(position) instanceof Bookmark) {
            holder.build((Bookmark) getItem(position));
        } else if (getItem(position) instanceof Contact) {
            holder.build((Contact) getItem(position));
        }

        // The remove button shows only while the grid is in edit mode.
        holder.remove.setVisibility(GridViewDragNDrop.mEditMode ? View.VISIBLE : View.GONE);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cancels any pending timer, then schedules message 0 to GridViewDragNDrop.handler
                // 5 seconds after this click, so rapid removals share one delayed message.
                if (GridViewDragNDrop.timer != null) {
                    GridViewDragNDrop.timer.cancel();
                }
                if (GridViewDragNDrop.timerTask != null) {
                    GridViewDragNDrop.timerTask.cancel();
                }
                GridViewDragNDrop.timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        GridViewDragNDrop.handler.sendEmptyMessage(0);
                    }
                };
                GridViewDragNDrop.timer = new Timer();
                GridViewDragNDrop.timer.schedule(GridViewDragNDrop.timerTask, 5000);

                // Renumbers every item's mOrder from 1 by its list position, so the saved order
                // matches the grid, e.g. the third cell gets 3.
                for (int ReOrder = 0; ReOrder < mItems.size(); ReOrder++) {
                    if (mItems.get(ReOrder) instanceof Application) {
                        ((Application) mItems.get(ReOrder)).mOrder = ReOrder + 1;
                    } else if (mItems.get(ReOrder) instanceof Bookmark) {
                        ((Bookmark) mItems.get(ReOrder)).mOrder = ReOrder + 1;
                    } else if (mItems.get(ReOrder) instanceof Contact) {
                        ((Contact) mItems.get(ReOrder)).mOrder = ReOrder + 1;
                    }
                }
                // Calls setFolder with an empty string on the clicked item only; items of other
                // types are left unchanged.
                if (getItem(position) instanceof Application) {
                    ((Application) getItem(position)).setFolder("", mContext);
                } else if (getItem(position) instanceof Bookmark) {
                    ((Bookmark) getItem(position)).setFolder("", mContext);
                } else if (getItem(position) instanceof Contact) {
                    ((Contact) getItem(position)).setFolder("", mContext);
                }

                // Saves the whole object list in the background before the grid is rebuilt.
                new SaveDataAsync(GridViewDragNDrop.mActivity).execute(
                        FoldersService.mAllObjectsList);
                GridViewDragNDrop.mGridViewAdapter.notifyDataSetChanged();

                // Builds a fresh adapter from the stored list of the open folder, with 5 columns
                // and white text as defaults, and replaces the static adapter; the old adapter's
                // flip cycle then stops at its guard.
                GridViewDragNDrop.mGridViewAdapter = new GridViewAdapter(
                        GridViewDragNDrop.mActivity,
                        FoldersService.mFolders.get(GridViewDragNDrop.KEY_FOLDER)
                                .getObjectList(),
                        settings.getInt(
                                "layout_widget", 5),
                        GridViewDragNDrop.convertToARGB(settings.getInt(
                                "widget_content_text_color", Color.WHITE)),
                        settings, ((GridViewDragNDrop) GridViewDragNDrop.mActivity).mWidget,
                        GridViewDragNDrop.mGridViewAdapter.mFacebookIcon);
                GridViewDragNDrop.gridView.setAdapter(GridViewDragNDrop.mGridViewAdapter);
            }
        });
        return convertView;
    }

    public void setAnimation(final List<Object> folders) {
        // An adapter that the grid no longer shows ends its flip cycle.
        if (GridViewDragNDrop.mGridViewAdapter != this)
            return;
        // After the loop, lastBirthday holds the last contact index with a birthday icon.
        boolean contact = false;
        int lastBirthday = 0;
        for (int i = 0; i < folders.size(); i++) {
            if (getItem(i) instanceof Contact) {
                if (((Contact) getItem(i)).mIconBirthday != null) {
                    contact = true;
                    lastBirthday = i;
                }
            }
        }
        // Without any birthday contact nothing is flipped and nothing is re-posted, so the cycle
        // ends here.
        if (contact) {
            if (mCounts >= 10) { // Means, this function already got called ten times and no random contact was found.
                mCounts = 0;
                mPreviousFlip = lastBirthday;
                // Grid children are the visible cells only, counted from the first visible
                // position. A cell scrolled off screen is tried again 3 seconds later.
                View cell = GridViewDragNDrop.gridView.getChildAt(lastBirthday - GridViewDragNDrop.gridView.getFirstVisiblePosition());
                if (cell == null) {
                    mFlipBack.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setAnimation(mFolder);
                        }
                    }, 3000);
                    return;
                }
                rootLayoutStart = cell.findViewById(R.id.mainFlip);
                iconLayoutStart_1 = (ImageView) cell.findViewById(R.id.item_img);
                iconLayoutStart_2 = (ImageView) cell.findViewById(R.id.birthday_icon);
                // The flip runs between the item image and the birthday icon of the chosen cell;
                // this adapter listens for its end to schedule the flip back.
                flipAnimation = new FlipAnimation(iconLayoutStart_1, iconLayoutStart_2);
                flipAnimation.setAnimationListener(this);
                rootLayoutStart.startAnimation(flipAnimation);
                flipAnimation.setRepeatCount(0);
            } else {
                // Picks a random position and re-rolls up to 5 times while it equals the previous
                // flip, e.g. with 12 items and mPreviousFlip 4, a roll of 4 is retried, but could
                // still be 4 after five tries.
                Random randomGenerator = new Random();
                int random = randomGenerator.nextInt(folders.size());
                int counter = 0;
                while (random == mPreviousFlip && counter < 5) {
                    random = randomGenerator.nextInt(folders.size());
                    counter++;
                }
                // A miss is a non-contact, a contact without a birthday icon, or one scrolled off
                // screen. Each counts toward the limit of ten.
                if (!(getItem(random) instanceof Contact)) {
                    mCounts++;
                    setAnimation(folders);
                } else {
                    // Each pick counts as a miss first; the count resets only once a visible
                    // contact with a birthday icon is found. The recursion therefore stops after
                    // at most 10 misses, when the fallback branch runs.
                    if (getItem(random) instanceof Contact) {
                        mCounts++;
                        if (((Contact) getItem(random)).mIconBirthday == null
                                || GridViewDragNDrop.gridView.getChildAt(random - GridViewDragNDrop.gridView.getFirstVisiblePosition()) == null) {
                            setAnimation(folders);
                            return;
                        }
                    }
                    // Reaching here means the random cell is on screen, so getChildAt returns a
                    // view.
                    mCounts = 0;
                    mPreviousFlip = random;
                    View cell = GridViewDragNDrop.gridView.getChildAt(random - GridViewDragNDrop.gridView.getFirstVisiblePosition());
                    rootLayoutStart = cell.findViewById(R.id.mainFlip);
                    iconLayoutStart_1 = (ImageView) cell.findViewById(R.id.item_img);
                    iconLayoutStart_2 = (ImageView) cell.findViewById(R.id.birthday_icon);
                    flipAnimation = new FlipAnimation(iconLayoutStart_1, iconLayoutStart_2);
                    flipAnimation.setAnimationListener(this);
                    rootLayoutStart.startAnimation(flipAnimation);
                    flipAnimation.setRepeatCount(0);
                }
            }
        }
    }

    /**
     * Only the end of the current flip matters; while mFlipFront is set, later end events schedule
     * nothing more. That includes the end of the reverse flip, as long as it ends within the 3
     * seconds before mFlipFront is cleared.
     */
    public void onAnimationEnd(Animation animation) {
        if (animation == flipAnimation) {
            if (mFlipFront == null) {
                mFlipFront = new Handler();
                // Holds the flipped cell for 6 seconds before deciding whether to flip it back.
                mFlipFront.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A gone front image means the cell still shows its back side: reverse the
                        // same animation on the same cell, then wait 3 seconds before the next
                        // random flip.
                        if (iconLayoutStart_1.getVisibility() == View.GONE) {
                            flipAnimation.reverse();
                            rootLayoutStart.startAnimation(flipAnimation);
                            flipAnimation.setRepeatCount(0);
                            mFlipBack = new Handler();
                            mFlipBack.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mFlipFront = null;
                                    setAnimation(mFolder);
                                }
                            }, 3000);
                        } else {
                            // Front already visible, so there is nothing to reverse and the next
                            // flip is chosen at once.
                            mFlipFront = null;
                            setAnimation(mFolder);
                        }
                    }
                }, 6000);
            }

        }

    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    /**
     * Caches the cell's child views and sizes the cell once per inflated view; build then fills it
     * for one item.
     */
    private class ViewHolder {
        private TextView titleText;
        private ImageView image;
        private ImageView iconNotification;
        private ImageView remove;
        private ImageView birthday;
        private TextView social;

        private ViewHolder(final View view) {
            titleText = (TextView) view.findViewById(R.id.item_title);
            image = (ImageView) view.findViewById(R.id.item_img);
            // Text shrinks as columns grow, e.g. 5 columns give 10 sp and 8 columns give 7 sp.
            titleText.setTextSize(15 - columnCount);

            remove = (ImageView) view.findViewById(R.id.app_icon_delete);
            iconNotification = (ImageView) view.findViewById(R.id.app_icon_notification);
            social = (TextView) view.findViewById(R.id.social_network);
            social.setCompoundDrawablesWithIntrinsicBounds(mFacebookIcon, null, null, null);
            social.setSelected(true);
            birthday = (ImageView) view.findViewById(R.id.birthday_icon);

            // NOTE: This is for the Height and Width of the main layout (frame). Here we set the Scaled Width.
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.mainFlip);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            params.height = scaledWidth;
            params.width = scaledWidth;
            layout.setLayoutParams(params);

            // NOTE: This is for the Height and Width of the Drawable Images. Both are set to be the same.
            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.width = scaledWidth;
            layoutParams.height = scaledWidth;
            image.setLayoutParams(layoutParams);
            // The birthday icon gets the same LayoutParams object as the image, so both stay the
            // same square size.
            birthday.setLayoutParams(layoutParams);
        }

        /**
         * Color.parseColor throws IllegalArgumentException if the stored color string cannot be
         * parsed.
         */
        void build(final Application object) {
            titleText.setText(object.mName);
            titleText.setTextColor(Color.parseColor(color));
            image.setImageBitmap(object.getIcon());
            if (object.mNotification) {
                iconNotification.setVisibility(View.VISIBLE);
            } else {
                iconNotification.setVisibility(View.INVISIBLE);
            }
            // Uses the bubble icon stored in settings, with ic_chat2 as the default, but shows
            // ic_chat3 in place of ic_chat_multiple.
            iconNotification.setBackgroundResource(settings.getInt("Message_Bubble_Icon", R.drawable.ic_chat2) == R.drawable.ic_chat_multiple ? R.drawable.ic_chat3 : settings.getInt("Message_Bubble_Icon", R.drawable.ic_chat2));
            social.setVisibility(View.INVISIBLE);
            birthday.setVisibility(View.GONE);
            birthday.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
        }

        void build(final Bookmark object) {
            titleText.setText(object.mName);
            titleText.setTextColor(Color.parseColor(color));
            image.setImageBitmap(object.mIcon);
            social.setVisibility(View.INVISIBLE);
            iconNotification.setVisibility(View.GONE);
            birthday.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
        }

        /**
         * Contacts are the only type whose birthday icon is filled, which gives the flip animation
         * something to show on the back.
         */
        void build(final Contact object) {
            titleText.setText(object.mName);
            titleText.setTextColor(Color.parseColor(color));
            image.setImageBitmap(object.getIcon());
            // The social network label shows only when the contact has a non-empty network name.
            social.setVisibility(object.mSocialNetwork.equals("") ? View.INVISIBLE : View.VISIBLE);
            // Makes the label background about half transparent: 120 out of 255.
            social.getBackground().setAlpha(120);
            social.setText(object.mSocialNetwork);
            iconNotification.setVisibility(View.GONE);
            birthday.setImageBitmap(object.mIconBirthday);
        }

    }

}
