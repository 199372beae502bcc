/*
 * Shows, for a window of `days` days, how many threats were recorded and how many security checks
 * ran for three categories: device, network and apps. Three cursor loaders query the detection
 * content provider for threats newer than the current time minus the window. onLoadFinished keeps
 * each cursor, colours that category's arrow from the sticky ThreatEvent's active-threat severity
 * and rewrites the accessibility descriptions. A Handler task re-reads the check counts every 5
 * seconds while the page is selected and resumed. Tapping a box that has at least one threat posts
 * a sticky UI event that opens that category's history.
 */
package com.prinevia.zips.ui.activitymonitor;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zlog.ZLog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ActivityMonitorDetailsFragment extends Fragment {
  private final String logTag = "ActivityMonitorDetailsFragment";

  /**
   * Window length in days; the adapter sets it with setDays before the view is built. It is read
   * when the loaders are created and on every refresh. Left at 0, the time filter equals the
   * current time.
   */
  private int days = 0;

  private View deviceBox;
  private TextView deviceThreatCount;
  private ImageView deviceArrow;
  private TextView deviceCheckCount;
  /**
   * Last cursor delivered by the device loader; it stays null until the first load finishes. Its
   * row count is the threat count used in the description and in the click check.
   */
  private Cursor deviceCursor = null;

  private View networkBox;
  private TextView networkThreatCount;
  private ImageView networkArrow;
  private TextView networkCheckCount;
  private Cursor networkCursor = null;

  private View appsBox;
  private TextView appThreatCount;
  private ImageView appsArrow;
  private TextView appCheckCount;
  private Cursor appsCursor = null;

  private Handler handler;
  /**
   * Kept so onResume can restart the refresh loop after onPause has removed it, and so a selection
   * made before the handler exists is still applied.
   */
  private boolean selected = false;

  /**
   * The days prefix tells apart the log lines of the 7-day and 30-day pages, which share this
   * class.
   */
  private void log(String msg) {
    ZLog.i(logTag + "(" + days +  "): " + msg);

  }

  /**
   * Reposts itself every 5 seconds while the page is selected and resumed; setSelected(false) and
   * onPause remove it, which stops the loop.
   */
  private final Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      updateCounts();
      handler.postDelayed(refreshTask, 5000);
    }
  };

  /**
   * Each description is the category name, the check-count label, the check count currently shown,
   * and a threats-detected string filled with the cursor's row count, or 0 before a load. The null
   * checks let this run before the views exist.
   */
  private void updateDescriptions() {
    if (appsBox != null) {
      appsBox.setContentDescription(
          getString(R.string.apps) + " " +
              getString(R.string.activity_monitor_security_checks) + " " + appCheckCount.getText() + " " +
              getString(R.string.threats_detected, appsCursor == null ? 0 : appsCursor.getCount()));
    }

    if (deviceBox != null) {
      deviceBox.setContentDescription(
          getString(R.string.activity_monitor_device) + " " +
              getString(R.string.activity_monitor_security_checks) + " " + deviceCheckCount.getText() + " " +
              getString(R.string.threats_detected, deviceCursor == null ? 0 : deviceCursor.getCount()));
    }

    if (networkBox != null) {
      networkBox.setContentDescription(
          getString(R.string.networks) + " " +
              getString(R.string.activity_monitor_security_checks) + " " + networkCheckCount.getText() + " " +
              getString(R.string.threats_detected, networkCursor == null ? 0 : networkCursor.getCount()));
    }
  }

  /**
   * The descriptions embed the check-count text, so they are rebuilt after it changes. The views
   * must already exist, which holds for both callers, refreshTask and onResume, since both run
   * after onCreateView.
   */
  private void updateCounts(){
    deviceCheckCount.setText(ZipsStatistics.formatLong(ZipsStatistics.getDeviceScanCount(days)));
    networkCheckCount.setText(ZipsStatistics.formatLong(ZipsStatistics.getNetworkScanCount(days)));
    appCheckCount.setText(ZipsStatistics.formatLong(ZipsStatistics.getMalwareScanCount(days)));
    updateDescriptions();
  }

  void setDays(int days) {
    this.days = days;
  }

  /**
   * Before onCreateView the handler is null, so only the flag is stored and onResume applies it
   * later. When the handler exists, true posts the task to run as soon as possible, which starts
   * the 5-second loop, and false removes any pending run.
   */
  protected void setSelected(boolean sel){
    selected = sel ;

    if (handler != null){
      if (sel) {
        handler.post(refreshTask);
      }else{
        handler.removeCallbacks(refreshTask);
      }
    }
  }

  // Loader ids: 0 = apps, 1 = network, 2 = device.
  private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      Uri contentProviderUri = null;
      String [] selectionAds;
      String selection;

      // Example: with days 7 and a current time T, the filter is T minus 604,800,000 ms, as a
      // decimal string bound to the "?" in each selection.
      String timeFilter = Long.toString(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
      log("Time filter: "+new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));

      // Each loader id picks a provider URI, and every case uses the same time selection. An
      // unknown id falls back to the URI for all threats.
      switch(id) {
        case 0:
          contentProviderUri = ZDetectionProvider.getContentUriThreatsApps(getActivity());
          selection = "threatTime > ? ";
          selectionAds = new String[] {timeFilter};
          break;
        case 1:
          contentProviderUri = ZDetectionProvider.getContentUriThreatsNetwork(getActivity());
          selection = "threatTime > ? ";
          selectionAds = new String[] {timeFilter};
          break;
        case 2:
          contentProviderUri = ZDetectionProvider.getContentUriThreatsDevice(getActivity());
          selection = "threatTime > ?";
          selectionAds = new String[] {timeFilter};
          break;
        default:
          contentProviderUri = ZDetectionProvider.getContentUriThreats(getActivity());
          selection = "threatTime > ? ";
          selectionAds = new String[] {timeFilter};
          break;
      }

      // A null projection asks for all columns, and a null sort order leaves the order to the
      // provider.
      return new CursorLoader(getActivity(), contentProviderUri, null, selection, selectionAds, null );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      // A null cursor counts as 0 threats, so the arrow shows the mitigated circle.
      int count = data != null ? data.getCount() : 0;

      int loaderID = loader.getId();

      // Severity starts at LOW and is raised only from the sticky threat state. CRITICAL is
      // checked before IMPORTANT, so it wins when both are active.
      ThreatEvent threatEvent = EventPoster.getSticky(ThreatEvent.class) ;
      ThreatClassification currentThreat = threatEvent != null ? threatEvent.getThreat() : null;
      ThreatSeverity threatSeverity = ThreatSeverity.LOW;

      log("onThreatCount: ID=" + loaderID + " count=" + count);



      // Each branch stores its cursor before drawing, so updateDescriptions and the click listener
      // see the new count.
      if (loaderID == 0) {
        appsCursor = data;

          if (currentThreat != null && currentThreat.getAppClassification() != null) {
              if (currentThreat.getAppClassification().hasActiveThreat(ThreatSeverity.CRITICAL)) {
                  threatSeverity = ThreatSeverity.CRITICAL;
              }
              else if (currentThreat.getAppClassification().hasActiveThreat(ThreatSeverity.IMPORTANT)) {
                  threatSeverity = ThreatSeverity.IMPORTANT;
              }
          }
        updateCountView(threatSeverity, count, appThreatCount, appsArrow);

      } else if (loaderID == 2) {
        deviceCursor = data;

          if (currentThreat != null && currentThreat.getHostClassification() != null) {
              if (currentThreat.getHostClassification().getActiveThreats(ThreatSeverity.CRITICAL).size()>0) {
                  threatSeverity = ThreatSeverity.CRITICAL;
              }
              else if (currentThreat.getHostClassification().getActiveThreats(ThreatSeverity.IMPORTANT).size()>0) {
                  threatSeverity = ThreatSeverity.IMPORTANT;
              }
          }

        updateCountView(threatSeverity, count, deviceThreatCount, deviceArrow);

      } else if (loaderID == 1) {
        networkCursor = data;

          if (currentThreat != null && currentThreat.getNetworkClassification() != null) {
              if (currentThreat.getNetworkClassification().getActiveThreats(ThreatSeverity.CRITICAL).size()>0) {
                  threatSeverity = ThreatSeverity.CRITICAL;
              }
              else if (currentThreat.getNetworkClassification().getActiveThreats(ThreatSeverity.IMPORTANT).size()>0) {
                  threatSeverity = ThreatSeverity.IMPORTANT;
              }
          }
        updateCountView(threatSeverity, count, networkThreatCount, networkArrow);
      }

      // Runs after every load, so the description of the category just loaded picks up its new
      // threat count.
      updateDescriptions();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void updateCountView(ThreatSeverity severity, int count, TextView threatCount, ImageView imageView){
      // A count of 0 always gives the mitigated circle, whatever the severity. Otherwise CRITICAL
      // gives the critical circle, IMPORTANT the elevated one, and anything else the safe one.
      // Example: count 3 with severity LOW gives safe_circle.
      imageView.setBackgroundResource(count == 0 ? R.drawable.mitigated_circle : (severity == ThreatSeverity.CRITICAL ? R.drawable.critical_circle : (severity == ThreatSeverity.IMPORTANT ? R.drawable.elevated_circle: R.drawable.safe_circle)));
      imageView.setImageResource(R.drawable.ic_arrow_right);
      threatCount.setText(Integer.toString(count));
    }

  };

  // History types: 1 = device, 2 = network, 3 = apps.
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // A box with no loaded cursor, or zero threats, ignores the tap. Otherwise the event carries
      // the history type, the window and a title formatted with the days, for example 30.
      if (v == deviceBox) {
        if (deviceCursor == null || deviceCursor.getCount() <= 0) return;
        EventPoster.postSticky(SetUIEvent.ACTIVITY_MONITOR_DETAIL.putExtra("type", 1)
            .putExtra("days", days)
            .putExtra("title", String.format(getString(R.string.activity_history_x_days), days)));
      } else if (v == networkBox) {
        if (networkCursor == null || networkCursor.getCount() <= 0) return;
        EventPoster.postSticky(SetUIEvent.ACTIVITY_MONITOR_DETAIL.putExtra("type", 2)
            .putExtra("days", days)
            .putExtra("title", String.format(getString(R.string.activity_history_x_days), days)));
      } else if (v == appsBox) {
        if (appsCursor == null || appsCursor.getCount() <= 0) return;
        EventPoster.postSticky(SetUIEvent.ACTIVITY_MONITOR_DETAIL.putExtra("type", 3)
            .putExtra("days", days)

            .putExtra("title", String.format(getString(R.string.activity_history_x_days), days)));
      }
    }
  };


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout is inflated without attaching it, since the fragment manager adds the returned
    // view to the container.
    View view = inflater.inflate(R.layout.activity_monitor_detail, container, false);

    deviceBox = view.findViewById(R.id.device_box);
    deviceBox.setOnClickListener(clickListener);
    deviceThreatCount = deviceBox.findViewById(R.id.device_threat_count);
    deviceArrow = deviceBox.findViewById(R.id.device_arrow);
    deviceCheckCount = deviceBox.findViewById(R.id.device_check_count);

    networkBox = view.findViewById(R.id.network_box);
    networkBox.setOnClickListener(clickListener);
    networkThreatCount = networkBox.findViewById(R.id.network_threat_count);
    networkArrow = networkBox.findViewById(R.id.network_arrow);
    networkCheckCount = networkBox.findViewById(R.id.network_check_count);

    appsBox = view.findViewById(R.id.apps_box);
    appsBox.setOnClickListener(clickListener);
    appCheckCount = appsBox.findViewById(R.id.app_check_count);
    appThreatCount = appsBox.findViewById(R.id.app_threat_count);
    appsArrow = appsBox.findViewById(R.id.apps_arrow);

    // Start out fetching the threat counts.
    getLoaderManager().initLoader(1, null, loaderCallbacks);
    getLoaderManager().initLoader(0, null, loaderCallbacks);
    getLoaderManager().initLoader(2, null, loaderCallbacks);

    // Made after the loaders start; from here setSelected can post the refresh task.
    handler = new Handler(); // Use the current thread's looper.

    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The handler is null if the view was never created, so the check avoids calling
    // removeCallbacks on null.
    if (handler != null){
      // Stops the periodic refresh while the page is not visible; onResume restarts it through
      // setSelected.
      handler.removeCallbacks(refreshTask);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The check counts are refreshed at once rather than waiting up to 5 seconds. setSelected then
    // restarts the loop only if this page is still the selected one.
    updateCounts();
    setSelected(selected);
  }

}
