/*
 * Page indicator for a ViewPager that is itself a page-change listener. It can be bound to a pager
 * with an optional start page, refreshed, moved to an item, and given a separate listener.
 */
package com.brarorio.widget;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public interface PageIndicator  extends OnPageChangeListener{
    void setViewPager(ViewPager view);
    
    void setViewPager(ViewPager view, int initialPosition);
    
    void notifyDataSetChanged();
    
    void setCurrentItem(int item);

    
    void setOnPageChangeListener(OnPageChangeListener listener);

}
