/*
 * Tracks one dragged cell by its adapter position while edit mode is on. ACTION_DOWN picks up the
 * cell under the finger. Each ACTION_MOVE onto another reorderable cell moves the dragged item
 * there in the adapter and follows it to its new position. ACTION_UP or ACTION_CANCEL ends the
 * drag and notifies the drop listener. The adapter must implement DynamicGridAdapterInterface,
 * because it is cast on every move.
 */
package com.dratanex.suite.apps.organizer.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView whose cells, in edit mode, are dragged by touch: moving one over another cell moves
 * it there through the adapter's reorderItems. Out of edit mode it is the plain GridView.
 */
public class DynamicGridView extends GridView {

	public interface OnDragListener {
		public void onDragStarted(int position);

		public void onDragPositionsChanged(int oldPosition, int newPosition);
	}

	public interface OnDropListener {
		void onActionDrop();
	}

	private boolean mIsEditMode = false;
	private int mDragPosition = INVALID_POSITION;
	private OnDragListener mDragListener;
	private OnDropListener mDropListener;

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(OnDragListener dragListener) {
		mDragListener = dragListener;
	}

	public void setOnDropListener(OnDropListener dropListener) {
		mDropListener = dropListener;
	}

	public void startEditMode() {
		mIsEditMode = true;
	}

	/**
	 * Enters edit mode with the cell at position already picked up.
	 */
	public void startEditMode(int position) {
		mIsEditMode = true;
		startDrag(position);
	}

	public void stopEditMode() {
		mIsEditMode = false;
		mDragPosition = INVALID_POSITION;
	}

	private void startDrag(int position) {
		mDragPosition = position;
		if (position != INVALID_POSITION && mDragListener != null)
			mDragListener.onDragStarted(position);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsEditMode)
			return super.onTouchEvent(event);
		int position = pointToPosition((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Skipped when startEditMode(int) has already picked up a cell, so that drag continues
			// with the first touch.
			if (mDragPosition == INVALID_POSITION)
				startDrag(position);
			break;
		case MotionEvent.ACTION_MOVE:
			DynamicGridAdapterInterface adapter = (DynamicGridAdapterInterface) getAdapter();
			if (mDragPosition != INVALID_POSITION && position != INVALID_POSITION && position != mDragPosition && adapter.canReorder(position)) {
				adapter.reorderItems(mDragPosition, position);
				if (mDragListener != null)
					mDragListener.onDragPositionsChanged(mDragPosition, position);
				// The dragged item now sits at position, so the next move starts from there. For
				// example, dragging from 2 over 5 and then 6 calls reorderItems(2, 5) and then
				// reorderItems(5, 6).
				mDragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The drop listener runs only when a cell was being dragged. A tap on empty space
			// still clears the drag state.
			if (mDragPosition != INVALID_POSITION && mDropListener != null)
				mDropListener.onActionDrop();
			mDragPosition = INVALID_POSITION;
			break;
		}
		// Consumes every event in edit mode, so item clicks and scrolling stay off until
		// stopEditMode.
		return true;
	}
}
