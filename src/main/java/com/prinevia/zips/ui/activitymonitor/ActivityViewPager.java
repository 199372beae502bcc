/*
 * Adds no behaviour; it exists so the layout can name this class.
 */
package com.prinevia.zips.ui.activitymonitor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the activity monitor tabs (R.id.pager in activity_monitor_tabs); a plain ViewPager.
 */
public class ActivityViewPager extends ViewPager {

    public ActivityViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses the constructor that takes an AttributeSet.
     */
    public ActivityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
