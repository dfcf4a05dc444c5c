package com.tortalio.cordova.plugin.sheetpicker.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays an item
	 * 
	 * @param index
	 *            the item index
	 * @param cachedView
	 *            the old view for reusage. May be null
	 * @param parent
	 *            the parent containing view. Should be used as the parent for
	 *            inflated resource.
	 * @return the wheel item View.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);

	/**
	 * Get a View that displays the empty wheel items placed before the first or
	 * after the last one.
	 * 
	 * @param cachedView
	 *            the old view for reusage. May be null
	 * @param parent
	 *            the parent containing view. Should be used as the parent for
	 *            inflated resource.
	 * @return the empty item View.
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer to be registered.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * 
	 * @param observer
	 *            the observer to be unregistered.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
