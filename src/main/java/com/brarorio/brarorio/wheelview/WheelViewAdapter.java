package com.brarorio.brarorio.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter. getItem and getEmptyItem receive a convertView that may be reused, and
 * registered observers hear about data changes.
 */
public interface WheelViewAdapter {
/**
* Register an observer that is called when changes happen to the data used by this adapter. 
*/
public void registerDataSetObserver(DataSetObserver observer);
/**
* Unregister an observer that has previously been registered with this adapter via {@link #registerDataSetObserver}.
*/public void unregisterDataSetObserver(DataSetObserver observer);
/**Return the View associated with the specified position. */
public View getItem(int index, View convertView, ViewGroup parent);
/**Returns the number of views available. */
public int getItemsCount();
/**
* Returns the view used for an empty item.
*/
public View getEmptyItem(View convertView, ViewGroup parent);
}
