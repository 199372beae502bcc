/*
 * Shows a pull-to-refresh list of locally stored VPN DNS settings, one row per index reported by
 * ZVpnSettings. loadEntries reads every index into DnsEntry objects, reloadEntries hands them to
 * DnsEntryAdapter.setEntries, and the adapter redraws and stops the refresh spinner. The adapter
 * and swipeRefresh are created in onCreateView, so reloading only works after the view exists.
 * onResume reloads the list and wires a share button in the host activity, which sends the entries
 * as plain text through a chooser. An empty list still shows one placeholder row.
 */
package com.prinevia.zips.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.view.ViewCompat;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomVpnDnsFragment extends Fragment {
    /**
     * Assigned in onCreateView and stopped by the adapter after every reload; null before the view
     * is created.
     */
    private SwipeRefreshLayout swipeRefresh;
    private DnsEntryAdapter adapter;
    /**
     * Reads the settings again instead of using the adapter's list, so the shared text reflects
     * stored values even if the screen has not been refreshed. Each entry's toString goes on its
     * own line.
     */
    private void shareLogs(View v) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");

        List<DnsEntry> entries = loadEntries();
        StringBuilder builder = new StringBuilder();

        for (DnsEntry entry : entries) {
            builder.append(entry.toString());
            builder.append("\n");
        }

        email.putExtra(Intent.EXTRA_TEXT, builder.toString());
        // The chooser lets the user pick any app that accepts ACTION_SEND with plain text.
        startActivity(Intent.createChooser(email, "Send the logs..."));
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so one must
     * exist.
     */
    public CustomVpnDnsFragment() {
    }

    public static CustomVpnDnsFragment newInstance() {
        return new CustomVpnDnsFragment();
    }

    /**
     * Needs adapter from onCreateView; setEntries also turns off the pull-to-refresh indicator, so
     * both the swipe and the resume paths end with it hidden.
     */
    private void reloadEntries() {
        List<DnsEntry> entries = loadEntries();
        String message = "\tSize=" + entries.size();
        adapter.setEntries(entries);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_vpn_dns, container, false);
        ListView listView = view.findViewById(R.id.custom_vpn_dns_list);
        swipeRefresh =   view.findViewById(R.id.swiperefresh_vpn_dns_list);
        adapter = new DnsEntryAdapter();
        swipeRefresh.setOnRefreshListener( () -> {
            reloadEntries();
        });
        listView.setAdapter(adapter);
        // Lets the list take part in nested scrolling with a scrolling parent layout.
        ViewCompat.setNestedScrollingEnabled(listView, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows settings changed while the fragment was in the
        // background.
        reloadEntries();
        // The share button belongs to the activity layout, not this fragment's view; the listener
        // is set again on each resume so it calls into the fragment that is currently showing.
        if (getActivity() != null)
            getActivity().findViewById(R.id.share_logs).setOnClickListener( v-> shareLogs(v));
    }

    /**
     * Builds one entry per index from 0 to getLocalVpnKeyCount minus 1. Any exception ends the
     * loop and returns the entries built so far, so the result is never null but may be partial or
     * empty.
     */
    public List<DnsEntry> loadEntries() {
        List<DnsEntry> entries = new ArrayList<>();

        try {
            ZVpnSettings zVpnSettings = new ZVpnSettings(getContext());
            int count = zVpnSettings.getLocalVpnKeyCount();
            // Read once, so every row carries the same timestamp.
            long lastCommandDate = ZipsStatistics.getLStat("STAT_LOCAL_VPN_COMMAND_DATE");
            for (int i = 0; i < count; i++) {
                String key = zVpnSettings.getLocalVpnDnsKey(i);
                List<String> dnss = zVpnSettings.getLocalVpnDns(i);
                boolean isDefault = zVpnSettings.isLocalVpnDnsDefault(i);
                boolean isWifi = zVpnSettings.isWifiVpnDnsEntry(i);
                boolean localIsDefault = zVpnSettings.isLocalVpnDnsDefault(i);
                // Keeps at most the first two DNS servers; a missing one becomes an empty string,
                // so a list of just one server gives dns2 as "".
                entries.add(new DnsEntry(new Date(lastCommandDate), key, dnss.size() > 0 ? dnss.get(0) : "", dnss.size() > 1 ? dnss.get(1) : "", isDefault,localIsDefault, isWifi));
                String message = "\t" + entries.toString();
            }
        } catch(Exception e) {
            String message = "\tException: " + e;
        }
        String message = "\tEntries: " + entries.size();
        return entries;
    }

    /**
     * Plain data holder; the no-argument constructor leaves every field null or false and is used
     * for the placeholder item.
     */
    static class DnsEntry {
        Date date;
        String key;
        String dns1;
        String dns2;
        boolean isDefaultDns;
        boolean isWifi;

        boolean isLocalDefault;

        DnsEntry() {}

        DnsEntry(Date date, String key, String dns1, String dns2, boolean isDefaultDns, boolean isLocalDefaultDns, boolean isWifi) {
            this.date = date;
            this.key = key;
            this.dns1 = dns1;
            this.dns2 = dns2;
            this.isDefaultDns = isDefaultDns;
            this.isLocalDefault = isLocalDefaultDns;
            this.isWifi = isWifi;
        }

        String formatDate(Context context) {
            // Uses the device's long date style for the given context; date must not be null.
            return DateFormat.getLongDateFormat(context).format(date);
        }

        String getTypeLabel() {
            // Local default wins over Wi-Fi: isLocalDefault false and isWifi true gives "Wi-Fi",
            // both false gives "Cellular".
            return isLocalDefault ? "Default" : isWifi ? "Wi-Fi" : "Cellular";
        }

        @Override
        public String toString() {
            // Text used for shared logs; the defaultDns field reports isLocalDefault.
            return "LocalVPNSetting{" +
                    "date=" + date +
                    ", key='" + key + '\'' +
                    ", dns1='" + dns1 + '\'' +
                    ", dns2='" + dns2 + '\'' +
                    ", defaultDns=" + isLocalDefault +
                    ", isWifi=" + isWifi +
                    '}';
        }
    }

    /**
     * Inner class so it can stop the fragment's swipeRefresh and inflate rows through getActivity.
     */
    private class DnsEntryAdapter extends BaseAdapter {
        private List<DnsEntry> entries = new ArrayList<>();

        void setEntries(List<DnsEntry> items) {
            // Copies into the adapter's own list rather than keeping the caller's list.
            entries.clear();
            entries.addAll(items);
            notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public int getCount() {
            // An empty list reports one item so the placeholder row is drawn.
            return entries.size() == 0 ? 1 : entries.size();
        }

        @Override
        public Object getItem(int position) {
            if (entries.size() == 0) {
                return new DnsEntry();
            } else {
                return entries.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The placeholder is inflated fresh and never reuses convertView.
            if (entries.size() == 0) {
                LayoutInflater inflater =
                        (LayoutInflater) getActivity().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                return inflater.inflate(R.layout.custom_dns_empty_list, null);
            }
            // A recycled view may be the placeholder layout, which has no txt_dns_key, so a proper
            // row is inflated in that case.
            if (convertView == null || convertView.findViewById(R.id.txt_dns_key) == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getActivity().
                                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.custom_vpn_dns_item, null);
            }

            TextView dateView = convertView.findViewById(R.id.txt_dns_entry_date);
            TextView keyView = convertView.findViewById(R.id.txt_dns_key);
            TextView dns1View = convertView.findViewById(R.id.txt_dns_dns1);
            TextView dns2View = convertView.findViewById(R.id.txt_dns_dns2);
            TextView typeView = convertView.findViewById(R.id.txt_dns_type);

            DnsEntry entry = entries.get(position);

            keyView.setText(entry.key);
            dns1View.setText(entry.dns1);
            dns2View.setText(entry.dns2);
            typeView.setText(entry.getTypeLabel());

            // Only the first row shows the date, since every entry holds the same timestamp.
            if (position == 0) {
                // a recycled row may have had its date hidden
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(entries.get(position).formatDate(convertView.getContext()));
            } else {
                dateView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
