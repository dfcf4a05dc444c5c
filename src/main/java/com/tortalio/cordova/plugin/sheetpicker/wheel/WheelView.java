package com.tortalio.cordova.plugin.sheetpicker.wheel;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.tortalio.cordova.plugin.sheetpicker.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel that shows visibleItems rows of its adapter with the current item in the middle. Dragging
 * it up or down by a row's height moves the current item by one.
 */
public class WheelView extends LinearLayout {
	private static final int DEF_VISIBLE_ITEMS = 5;

	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int currentItem = 0;
	private WheelViewAdapter viewAdapter;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	// Touch position at which the current item was last moved
	private float lastTouchedY;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rebuildItems();
	}

	/**
	 * Sets the current item, kept within the items, and tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	// Rows above and below the current item; the adapter's empty item stands where there is none
	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			boolean exists = i >= 0 && i < viewAdapter.getItemsCount();
			addView(exists ? viewAdapter.getItem(i, null, this) : viewAdapter.getEmptyItem(null, this),
					new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int rowHeight = getHeight() / visibleItems;
			// Dragging up brings the next items into the middle
			int rows = rowHeight > 0 ? (int) ((lastTouchedY - event.getY()) / rowHeight) : 0;
			if (rows != 0) {
				lastTouchedY -= rows * rowHeight;
				setCurrentItem(currentItem + rows);
			}
			break;
		}
		return true;
	}
}
