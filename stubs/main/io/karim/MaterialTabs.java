// Stand-in for io.karim.MaterialTabs (the io.karim:materialtabs library can't be had): a strip of
// tabs over a ViewPager, one TextView per page with the adapter's page title. Tapping a tab shows
// its page; the tab of the shown page is marked selected, and the listener hears of each page
// selected.
package io.karim;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Keeps a row of equal-width text tabs in step with a ViewPager. Nothing shows until setViewPager,
 * which moves the page listener onto the new pager and builds one tab per adapter page, so the
 * tabs match the adapter as it stood at that call. A tap moves the pager; the pager's
 * page-selected callback then restyles the tabs, scrolls to the chosen one and calls the listener.
 */
public class MaterialTabs extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private OnTabSelectedListener onTabSelectedListener;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markSelected(position);
            if (onTabSelectedListener != null) {
                onTabSelectedListener.onTabSelected(position);
            }
        }
    };

    public MaterialTabs(Context context) {
        this(context, null);
    }

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        buildTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(selected ? 1f : 0.6f);
        }
        View selectedTab = tabsContainer.getChildAt(position);
        if (selectedTab != null) {
            smoothScrollTo(selectedTab.getLeft(), 0);
        }
    }
}
