package com.dratanex.suite.apps.organizer.gridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the grid's items in their order on screen. mItems is static, so the popup can read the
 * order after a drag; each item keeps a stable id while it moves.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	public static List<Object> mItems = new ArrayList<Object>();
	protected Context mContext;
	private int mColumnCount;
	private HashMap<Object, Integer> mIdMap = new HashMap<Object, Integer>();

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		mColumnCount = columnCount;
		mItems = new ArrayList<Object>(items);
		for (Object item : mItems)
			mIdMap.put(item, mIdMap.size());
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mIdMap.get(getItem(position));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public void reorderItems(int originalPosition, int newPosition) {
		if (newPosition < getCount()) {
			mItems.add(newPosition, mItems.remove(originalPosition));
			notifyDataSetChanged();
		}
	}

	public boolean canReorder(int position) {
		return true;
	}

	public int getColumnCount() {
		return mColumnCount;
	}
}
