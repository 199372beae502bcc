/*
 * Hosts two detail pages in a tabbed ViewPager, one for a 7-day window and one for a 30-day
 * window, above a shield view that reflects the current threat state. Tab selection goes through
 * the adapter's selectPage, so only the visible page runs its periodic refresh. The fragment
 * registers with the event bus in onResume and unregisters in onStop. Sticky ThreatEvents are
 * delivered on the main thread and update the shield across all threat scopes.
 */
package com.prinevia.zips.ui.activitymonitor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.assacnetworks.zips.R;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.util.ThreatShieldView;

import io.karim.MaterialTabs;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityMonitorFragment extends BaseFragment {

  private ThreatShieldView filterController;

  @Override
  public CharSequence getTitle(Context context) {
    return context.getString(R.string.activity_monitor);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.activity_monitor_tabs, container, false);

    ViewPager pager = (ActivityViewPager) view.findViewById(R.id.pager);
    MaterialTabs tabs = (MaterialTabs) view.findViewById(R.id.material_tabs);

    filterController = new ThreatShieldView(view);

    // The shield is hidden when the host is in full-screen mode.
    filterController.setVisible(!FragmentUtils.getHost().isFullScreen());


    ActivityPagerAdapter adapter = new ActivityPagerAdapter(getChildFragmentManager());
    pager.setAdapter(adapter);

    tabs.setViewPager(pager);

    tabs.setOnTabSelectedListener(new MaterialTabs.OnTabSelectedListener() {
      @Override
      public void onTabSelected(int position) {
        adapter.selectPage(position);
      }
    });
    // Marks the first tab as selected before the pager creates its pages. Pages created afterwards
    // read selectedPosition in instantiateItem.
    adapter.selectPage(0);

    return view;
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(ThreatEvent event) {
    // Guards against a ThreatEvent delivered while no view has been created yet.
    if (filterController == null) return;
    filterController.updateFromThreatState(ThreatShieldView.ThreatScope.ALL, event.getThreat());

  }
  /**
   * Both pages are made once per adapter and returned from getItem; instantiateItem swaps in any
   * pages the fragment manager restored, so selectPage talks to the same instances the pager shows.
   */
  private class ActivityPagerAdapter extends FragmentPagerAdapter {
    ActivityMonitorDetailsFragment sevenDayFragment;
    ActivityMonitorDetailsFragment thirtyDayFragment;
    /**
     * Defaults to 0, the 7-day page, until selectPage is called.
     */
    private int selectedPosition;

    ActivityPagerAdapter(FragmentManager fm) {
      super(fm);
      sevenDayFragment = new ActivityMonitorDetailsFragment();
      sevenDayFragment.setDays(7);
      thirtyDayFragment = new ActivityMonitorDetailsFragment();
      thirtyDayFragment.setDays(30);
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return position == 0 ?
          String.format(getString(R.string.activity_x_days), 7) :
          String.format(getString(R.string.activity_x_days), 30);
    }

    @Override
    public Fragment getItem(int position) {
      return position == 0 ? sevenDayFragment : thirtyDayFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // When the fragment manager already holds a page for this position, such as after
      // restoration, super returns that page instead of calling getItem. Storing the result keeps
      // selectPage talking to the shown instance.
      ActivityMonitorDetailsFragment fragment =
          (ActivityMonitorDetailsFragment) super.instantiateItem(container, position);
      if (position == 0) {
        sevenDayFragment = fragment;
      } else {
        thirtyDayFragment = fragment;
      }
      // Applies the current selection to a newly attached page, so only the selected page starts
      // its refresh loop.
      fragment.setSelected(position == selectedPosition);
      return fragment;
    }

    void selectPage(int position) {
      selectedPosition = position;
      sevenDayFragment.setSelected(position == 0);
      thirtyDayFragment.setSelected(position == 1);
    }
  }

  @Override
  public void onResume(){
    super.onResume();
    // Registering here delivers the latest sticky ThreatEvent straight away, so the shield is
    // updated each time the screen resumes.
    EventPoster.register(this);
  }

  @Override
  public void onStop(){
    super.onStop();
    EventPoster.unregister(this);
  }

}
