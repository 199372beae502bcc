/*
 * Shows the active important and critical threats for one category, newest first, with a running
 * total. onCreateView reads the category from the arguments and connects a RecyclerView to the
 * inner adapter. While the fragment is resumed it is registered on the event bus, and each
 * ThreatEvent goes through refreshThreats: collectThreats filters and sorts the threats, then the
 * count label and the adapter are updated. The adapter binds each threat to a row. Severity picks
 * the indicator drawables, mitigated threats get a details panel that collapses, and tapping any
 * other threat posts a detail-screen event.
 */
package com.prinevia.zips.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.base.TitleProvider;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.util.TextFormatUtil;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zips.ui.util.ViewFadeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThreatListFragment extends BaseFragment implements TitleProvider {
    /**
     * Created in onCreateView and used by refreshThreats, so a ThreatEvent must not be handled
     * before the view exists; registering in onResume keeps that order.
     */
    private ThreatAdapter adapter;
    /**
     * UNKNOWN acts as a wildcard: collectThreats then gathers application, device and network
     * threats together.
     */
    private ThreatCategory category;
    private ThreatShieldView listHelper;

    /**
     * The body is empty, so log calls print nothing, but callers still build their message strings
     * before calling.
     */
    static void log(String message, Object... args) {
    }

    /**
     * The category is stored by its enum name under "category", and onCreateView turns it back
     * with valueOf, so the key and the name must match on both sides.
     */
    public static ThreatListFragment newInstance(ThreatCategory category) {
        ThreatListFragment fragment = new ThreatListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category.name());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Concatenates the lists of the chosen categories and then sorts them by time. For example,
     * category NETWORK gives only network threats, while UNKNOWN gives all three groups. A null
     * event gives an empty list, so the count shows 0.
     */
    private List<Threat> collectThreats(ThreatEvent event) {
        List<Threat> threats = new ArrayList<>();

        if (category == ThreatCategory.UNKNOWN
                || category == ThreatCategory.APPLICATION) {
            threats.addAll(collectApplicationThreats(event));
        }

        if (category == ThreatCategory.UNKNOWN
                || category == ThreatCategory.DEVICE) {
            threats.addAll(collectDeviceThreats(event));
        }

        if (category == ThreatCategory.UNKNOWN
                || category == ThreatCategory.NETWORK) {
            threats.addAll(collectNetworkThreats(event));
        }

        // newest first
        Collections.sort(threats, new Comparator<Threat>() {
            @Override
            public int compare(Threat lhs, Threat rhs) {
                // Comparing rhs before lhs reverses the order: attack times 100 and 200 sort as
                // 200 then 100. Long.compare avoids the overflow that subtracting two longs could
                // cause.
                return Long.compare(rhs.getAttackTime(), lhs.getAttackTime());
            }
        });

        return threats;
    }

    /**
     * Collect the active important and critical network threats
     *
     * @param event the threat event
     * @return the list of threats
     */
    private Collection<? extends Threat> collectNetworkThreats(ThreatEvent event) {
        // Important threats are added first, then critical ones; collectThreats re-sorts by time,
        // so this order does not last. A null event returns an empty list.
        List<Threat> list = new ArrayList<>();
        if (event != null) {
            list.addAll(event.getThreat().getNetworkClassification().getActiveThreats(ThreatSeverity.IMPORTANT));
            list.addAll(event.getThreat().getNetworkClassification().getActiveThreats(ThreatSeverity.CRITICAL));
        }
        return list;
    }

    /**
     * Same pattern as the network case, using the app classification.
     */
    private Collection<? extends Threat> collectApplicationThreats(ThreatEvent event) {
        List<Threat> list = new ArrayList<>();
        if (event != null) {
            list.addAll(event.getThreat().getAppClassification().getActiveThreats(ThreatSeverity.IMPORTANT));
            list.addAll(event.getThreat().getAppClassification().getActiveThreats(ThreatSeverity.CRITICAL));
        }
        return list;
    }

    /**
     * Same pattern, using the host classification.
     */
    private Collection<? extends Threat> collectDeviceThreats(ThreatEvent event) {
        List<Threat> list = new ArrayList<>();
        if (event != null) {
            list.addAll(event.getThreat().getHostClassification().getActiveThreats(ThreatSeverity.IMPORTANT));
            list.addAll(event.getThreat().getHostClassification().getActiveThreats(ThreatSeverity.CRITICAL));
        }
        return list;
    }

    /**
     * Refresh the threat list.
     *
     * @param event the threat event
     */
    protected void refreshThreats(ThreatEvent event) {
        // Views are looked up through the hosting activity, so this needs the fragment to be
        // attached.
        List<Threat> threats = collectThreats(event);

        TextView totalThreats = (TextView) getActivity().findViewById(R.id.threat_list_total_threats);
        totalThreats.setText(Integer.toString(threats.size()));

        adapter.setThreats(threats);

        View activeZone = getActivity().findViewById(R.id.active_count_container);
        // The layout may not contain this container, hence the null check; the total-threats
        // TextView is used without one, so it must exist.
        if (activeZone != null) {
            activeZone.setContentDescription(getString(R.string.active_issues, threats.size()));
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.active_issues_title);
    }

    @TargetApi(21)
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View V = inflater.inflate(R.layout.threatlist, container, false);
        final FragmentActivity activity = getActivity();

        // If the key is missing, the default is UNKNOWN; valueOf throws IllegalArgumentException
        // for a name that is not an enum constant.
        String cat = getArguments().getString("category", ThreatCategory.UNKNOWN.name());
        category = getArguments() != null ?
                ThreatCategory.valueOf(cat) :
                ThreatCategory.UNKNOWN;

        RecyclerView recyclerView = (RecyclerView) V.findViewById(R.id.eventlog);

        recyclerView.setHasFixedSize(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ThreatAdapter(activity);
        recyclerView.setAdapter(adapter);

        ((TextView) V.findViewById(R.id.threat_list_total_threats_label)).setText(R.string.active_issues_title);

        // The shield view is shown only when the host is not in full-screen mode.
        listHelper = new ThreatShieldView(V);
        listHelper.setVisible(!FragmentUtils.getHost().isFullScreen());
        return V;
    }

    /**
     * Because it is sticky, the last posted ThreatEvent is delivered as soon as onResume
     * registers, so the list fills without waiting for a new event. MAIN delivery puts the view
     * updates on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ThreatEvent threatEvent) {
        log("onEvent:" + threatEvent.toString());
        refreshThreats(threatEvent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so events are handled only while the fragment
        // is resumed.
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventPoster.register(this);
    }

    private class ThreatAdapter
            extends RecyclerView.Adapter<ThreatAdapter.ThreatViewHolder> {

        /**
         * Formats dates as year/month/day in Locale.US, so the digits do not follow the device
         * locale.
         */
        private SimpleDateFormat dateFormat;
        private final Context context;
        private List<Threat> threats;

        ThreatAdapter(Context context) {
            this.context = context;
            threats = new ArrayList<>();
            dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        }

        /**
         * index is zero-based and size is the item count; both feed the "x of y" accessibility
         * description at the end.
         */
        private void bindThreat(Context context, View v, final Threat threat, int index, int size) {
            log("fillThreatDetails: " + threat.getThreatType() + " isMitigated=" + threat.isMitigated());

            TextView listHeader = (TextView) v.findViewById(R.id.threatlist_header);
            TextView threatDetailTime = (TextView) v.findViewById(R.id.threatlist_detail_time);
            TextView threatDetailDate = (TextView) v.findViewById(R.id.threatlist_detail_date);
            TextView threatExtraDetails = (TextView) v.findViewById(R.id.threatlist_extra_detail);
            View threatDetailsContainer = (View) v.findViewById(R.id.threatlist_details_container);
            ImageView threatIndicator = (ImageView) v.findViewById(R.id.threat_indicator);
            int threatImageId = 0;
            int threatBackgroundId = 0;

            listHeader.setText(TextFormatUtil.capitalizeWords(threat.getHumanThreatName()));

            // Severities other than IMPORTANT and CRITICAL fall to the safe drawables.
            switch (threat.getThreatSeverity()) {
                case IMPORTANT:
                    threatBackgroundId = R.drawable.elevated_circle;
                    threatImageId = R.drawable.dashboard_icon_elevated;
                    break;
                case CRITICAL:
                    threatBackgroundId = R.drawable.critical_circle;
                    threatImageId = R.drawable.dashboard_icon_critical;
                    break;
                default:
                    threatBackgroundId = R.drawable.safe_circle;
                    threatImageId = R.drawable.dashboard_icon_safe;
            }

            // Mitigation replaces only the background; the icon still reflects severity.
            if (threat.isMitigated()) {
                threatBackgroundId = R.drawable.mitigated_circle;
            }

            threatIndicator.setBackgroundResource(threatBackgroundId);
            threatIndicator.setImageResource(threatImageId);

            // Time of day on a 24-hour clock, from the attack time in milliseconds.
            threatDetailTime.setText(android.text.format.DateFormat.format("kk:mm", threat.getAttackTime()));
            threatDetailDate.setText(dateFormat.format(new Date(threat.getAttackTime())));
            threatExtraDetails.setText(threat.getHumanThreatSummary());

            // Rows are recycled, so each bind must reset both the visibility and the click
            // listener. Mitigated rows start collapsed, and a tap fades the details in over 300 ms
            // or out over 150 ms.
            if (threat.isMitigated()) {
                threatDetailsContainer.setVisibility(View.GONE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (threatDetailsContainer.getVisibility() != View.VISIBLE) {
                            ViewFadeUtils.fadeIn(threatDetailsContainer, 300);
                        } else {
                            ViewFadeUtils.fadeOut(threatDetailsContainer, 150);
                        }
                    }
                });
            } else {
                threatDetailsContainer.setVisibility(View.VISIBLE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail title depends on whether accessibility is enabled: with it,
                        // the threat type's description is used; without it, this fragment's title
                        // is used.
                        SetUIEvent clickedEvent = ZipsApp.getInstance().isAccessibilityEnabled() ?
                                SetUIEvent.THREAT_DETAIL.putExtra("threat", threat).putExtra("title", threat.getThreatType().getDescription(ThreatListFragment.this.getContext())) :
                                SetUIEvent.THREAT_DETAIL.putExtra("threat", threat).putExtra("title", ThreatListFragment.this.getTitle(ZipsApp.getInstance().getApplicationContext()).toString());

                        EventPoster.post(clickedEvent);
                    }
                });
            }
            // Built after the texts are set so it can read them back. For index 0 and size 3, the
            // listitem_x_of_y string gets 1 and 3, followed by the header, date, time and summary,
            // separated by spaces.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(context.getString(R.string.listitem_x_of_y, index + 1, size));
            stringBuilder.append(" ").append(listHeader.getText())
                    .append(" ").append(threatDetailDate.getText())
                    .append(" ").append(threatDetailTime.getText())
                    .append(" ").append(threatExtraDetails.getText());
            v.setContentDescription(stringBuilder.toString());
        }

        @Override
        public int getItemCount() {
            return threats.size();
        }

        /**
         * Replaces the list reference and redraws every row, with no item-level diffing.
         */
        void setThreats(List<Threat> threats) {
            this.threats = threats;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ThreatViewHolder holder, int position) {
            bindThreat(context, holder.rootView, threats.get(position), position, getItemCount());
        }

        @Override
        public ThreatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; passing parent still
            // applies its layout params.
            View itemView = LayoutInflater.from(context).inflate(R.layout.threatlist_item, parent, false);
            ThreatViewHolder viewHolder = new ThreatViewHolder(itemView);
            return viewHolder;

        }

        /**
         * Holds only the root view; bindThreat looks up the child views on each bind.
         */
        public class ThreatViewHolder extends RecyclerView.ViewHolder{
            public View rootView;
            ThreatViewHolder(View v) {
                super(v);
                rootView = v;
            }
        }
    }
}
