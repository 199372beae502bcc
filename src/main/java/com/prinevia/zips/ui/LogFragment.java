/*
 * Lists one category of log entries, chosen by a log_type argument, grouped under date header
 * rows, with swipe-to-refresh and a share button. newInstance stores the enum name in the
 * arguments, and onCreateView parses it back, falling back to LOGS, then creates the adapter.
 * onResume reloads the entries and wires the activity's share button to send them as plain text.
 * The adapter inserts an empty-body entry whenever the date changes, and getView draws empty-body
 * entries as date headers.
 */
package com.prinevia.zips.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LogFragment extends BaseFragment {

    /**
     * Any type without its own branch in loadLogs, including LOGS and VPN_ENTRIES, reads the
     * general log.
     */
    enum LogType {
        LOGS,
        SCANS,
        ACTIVE_RULES,
        RULE_RESULTS,
        RULE_DOWNLOADS,
        PHISHING,
        VPN_ENTRIES
    };

    private LogType logType;
    private LogAdapter logAdapter;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Loads synchronously on the UI thread, called from onResume and from the swipe gesture.
     * logAdapter must already exist, so this needs onCreateView first.
     */
    private void refreshLogs() {
        logAdapter.setLogs(loadLogs());
    }

    public static LogFragment newInstance(LogType logType) {
        LogFragment fragment = new LogFragment();
        Bundle bundle = new Bundle();
        // The name is stored so onCreateView can parse it back with valueOf.
        bundle.putString("log_type", logType.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    private List<ZLogEntry> loadLogs() {
        List<ZLogEntry> logEntries;
        if(logType == LogType.SCANS) {
            logEntries = ZDetectionInternal.getScanLogs(getContext());
        } else if(logType == LogType.ACTIVE_RULES) {
            logEntries = ZDetectionInternal.getActiveRuleLogs(getContext());
        } else if(logType == LogType.RULE_RESULTS) {
            logEntries = ZDetectionInternal.getRuleResultLogs(getContext());
        } else if(logType == LogType.RULE_DOWNLOADS) {
            logEntries = ZDetectionInternal.getRuleDownloadLogs(getContext());
        } else if(logType == LogType.PHISHING) {
            logEntries = ZDetectionInternal.getPhishingLogs(getContext());
        } else {
            logEntries = ZDetection.getLogs(getContext());
        }

        return logEntries;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.log_fragment, container, false);
        try {
            // Missing arguments or a missing key give LOGS. An unknown name makes valueOf throw,
            // and the catch also falls back to LOGS.
            logType = getArguments() == null ? LogType.LOGS : LogType.valueOf(getArguments().getString("log_type", LogType.LOGS.name()));
        } catch (Exception e) {
            logType = LogType.LOGS;
        }
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        final ListView logsList = (ListView) rootView.findViewById(android.R.id.list);
        logsList.setAdapter(logAdapter = new LogAdapter());

        ViewCompat.setNestedScrollingEnabled(logsList, true);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogFragment.this.refreshLogs();
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLogs();
        if(getActivity() != null) {
            // The button lives in the activity layout, not in this fragment. Each resume replaces
            // its listener, so the fragment resumed last owns it.
            getActivity().findViewById(R.id.share_logs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The log is reloaded at click time rather than taken from the adapter, so the
                    // shared text has no date header rows.
                    List<ZLogEntry> log = loadLogs();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each entry becomes one line of the form "[date time] - body".
                    for(ZLogEntry entry : log) {
                        stringBuilder.append("[");
                        stringBuilder.append(entry.getDate());
                        stringBuilder.append(" ");
                        stringBuilder.append(entry.getTime());
                        stringBuilder.append("] - ");
                        stringBuilder.append(entry.getBody());
                        stringBuilder.append("\n");
                    }

                    shareIntent.putExtra(Intent.EXTRA_TEXT, stringBuilder.toString());
                    startActivity(Intent.createChooser(shareIntent, "Send the logs..."));
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private class LogAdapter extends BaseAdapter {

        private ArrayList<ZLogEntry> entries = new ArrayList<ZLogEntry>();

        /**
         * Rebuilds the list. A header is added whenever an entry's date differs from the last
         * header's date, so input dates A, A, B, A produce headers A, B, A. The header copies the
         * entry's level and raw date with an empty body. The refresh spinner is stopped after
         * notifying.
         */
        void setLogs(List<ZLogEntry> threats) {
            entries.clear();
            ZLogEntry dateEvent = null;
            for (ZLogEntry entry : threats) {
                if (dateEvent == null||!TextUtils.equals(dateEvent.getDate(),entry.getDate())) {
                    dateEvent = ZLogEntry.create(getActivity().getApplicationContext(),entry.getLevel(),entry.getRawDate(),"");
                    entries.add(dateEvent);
                }
                entries.add(entry);
            }
            notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused. New ones are inflated without a parent.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.log_fragment_item, null);
            }

            TextView dateView = (TextView) convertView.findViewById(R.id.log_date);
            TextView timeView = (TextView) convertView.findViewById(R.id.log_time);
            TextView bodyView = (TextView) convertView.findViewById(R.id.log_body);

            final ZLogEntry entry = entries.get(position);


            // Set the date.
            if (TextUtils.isEmpty(entry.getBody())) {
                dateView.setText(entry.getDate());
                dateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                bodyView.setVisibility(View.GONE);
            } else {
                timeView.setText(entry.getTime());
                // Only the first letter of the level name is shown, so a level named WARN gives "W
                // - body". Visibility is set in both branches because a recycled view may
                // previously have been a header or an entry.
                bodyView.setText(entry.getLevel().name().substring(0,1) + " - " + (entry.getBody()));
                dateView.setVisibility(View.GONE);
                timeView.setVisibility(View.VISIBLE);
                bodyView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
