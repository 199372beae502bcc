/*
 * Shows detected threats in a RecyclerView, fed by one CursorLoader per screen that queries a
 * threat content URI, with an optional cutoff on threat age. onCreateView reads the detail type
 * from the arguments and builds the adapter and swipe helper. onStart then starts the loader,
 * onLoadFinished hands the cursor to the adapter and refreshes the total, and onStop destroys the
 * loaders and empties the list. On the full log (type 0), a menu-bar trash icon opens a dialog
 * that deletes every mitigated threat. On any list, a mitigated row can be swiped left to delete
 * it.
 */
package com.prinevia.zips.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.TitleProvider;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.ui.util.TextFormatUtil;
import com.prinevia.zips.ui.util.ViewFadeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Lists detected threats, optionally filtered by detail type and age.
 */
public class ThreatLogFragment extends BaseFragment implements TitleProvider, LoaderCallbacks<Cursor> {

    /**
     * Shared by all instances and used while binding rows; the fixed US locale keeps the
     * year/month/day digits independent of the device locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    private final int maxDetailTypes = 3;

    /**
     * Keyed by loader id: onLoadFinished fills it, onLoaderReset removes entries, and onStop uses
     * its keys to find which loaders to destroy.
     */
    private final Map<Integer, Cursor> loadedCursors;

    private ThreatAdapter adapter;

    /**
     * Above 1, the loaded cursors are merged into a single list.
     */
    private int loaderStage = 0;

    /**
     * Looked up lazily from the host activity's menu bar and cached; it stays null if the activity
     * layout has no such view.
     */
    private ImageView trashIcon;
    /**
     * Holds -1 until onCreateView reads the arguments, which falls back to 0 when none are set;
     * onStart and the trash-icon logic read it afterwards.
     */
    private int detailType = -1;
    private TextView totalLabel;
    /**
     * A value of zero or less means no age filter, because onCreateLoader only adds a selection
     * when this is above 0.
     */
    private int daysInList = -1;
    private String title = null;
    /**
     * A single listener instance, so showTrashIcon and hideTrashIcon can attach and detach it
     * repeatedly.
     */
    private final View.OnClickListener trashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmClearLog();
        }
    };

    public ThreatLogFragment() {
        loadedCursors = new ConcurrentHashMap<>();
    }

    /**
     * The detail type goes into the argument bundle through newInstance, while days and title are
     * set on the fields directly. For example, newConfigured(2, 7, null) loads network threats
     * (loader id 1) from the last seven days under the default title.
     */
    public static ThreatLogFragment newConfigured(int detailType, int days,
                                                  String title) {
        ThreatLogFragment blf = newInstance(detailType);

        blf.setDaysInList(days);
        blf.setTitle(title);

        return blf;
    }

    /**
     * Maps each detail type to a loader id: 0 (and any unknown value, through default) gives 3
     * (all threats), 1 gives 2 (device), 2 gives 1 (network), 3 gives 0 (apps). Every branch sets
     * loaderStage to 1, so onLoadFinished takes the single-cursor path. initLoader reuses a live
     * loader with the same id instead of querying again.
     */
    private void createLoaders(int detailType) {

        // each detail type maps to the loader id whose content URI it shows
        switch (detailType) {
            default:
            case 0:
                this.loaderStage = 1;
                getLoaderManager().initLoader(3, null, this);
                break;
            case 1:
                this.loaderStage = 1;
                getLoaderManager().initLoader(2, null, this);
                break;
            case 2:
                this.loaderStage = 1;
                getLoaderManager().initLoader(1, null, this);
                break;
            case 3:
                this.loaderStage = 1;
                getLoaderManager().initLoader(0, null, this);
                break;
        }
    }

    public static ThreatLogFragment newInstance(int detailType) {

        ThreatLogFragment eventLogFragment = new ThreatLogFragment();

        Bundle args = new Bundle();

        // This key must match the one onCreateView reads back.
        args.putInt("detail_type", detailType);

        eventLogFragment.setArguments(args);

        return eventLogFragment;
    }

    /**
     * Stops early when the view is gone or the cursor is null, so a late delivery never touches a
     * torn-down adapter. swapCursor does not close the previous cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        View view = getView();

        if (view == null) {
            // view is not yet initialized
            return;
        }

        if (cursor == null) {
            return;
        }

        loadedCursors.put(loader.getId(), cursor);

        /**
         * If we're representing combined information, we must join(merge)
         * everything.
         */
        if (this.loaderStage > 1) {

            ArrayList<Cursor> resultCursors = new ArrayList<>(
                    loadedCursors.values());

            this.adapter.mergeCursor(resultCursors);

        } else {
            this.adapter.swapCursor(cursor);
        }

        //Update list total
        TextView threatTotal = (TextView) view
                .findViewById(R.id.threat_list_total_threats);

        // Read after the swap, so the total equals the new cursor's row count.
        threatTotal.setText(Integer.toString(this.adapter.getItemCount()));


        if (this.detailType == 0) {
            showTrashIcon();
        }

        // With accessibility on, the count container reads as the type label followed by the
        // number (for example, the label then "4"), and that text is announced.
        if (ZipsApp.getInstance().isAccessibilityEnabled()) {
            View countContainer = getActivity().findViewById(R.id.active_count_container);

            if (countContainer != null) {
                countContainer.setContentDescription(this.totalLabel.getText() + " " + threatTotal.getText());

                ZipsApp.getInstance().sendAccessibilityAnnouncement(countContainer.getContentDescription().toString());
            }
        }
    }

    @Override
    public CharSequence getTitle(Context context) {

        // An empty or null title falls back to the full event log string.
        if (TextUtils.isEmpty(this.title)) {
            return context.getString(R.string.full_event_log);
        }

        return this.title;
    }

    /**
     * With daysInList at 7, the cutoff is the current time minus 604,800,000 ms. Only rows with
     * threatTime strictly greater than that are returned. The cutoff is fixed when the loader is
     * created. A null projection and sort order leave columns and ordering to the provider.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {

        CursorLoader cursorLoader = null;
        String[] selectionArgs = null;
        String selection = null;

        if (this.daysInList > 0) {

            selectionArgs = new String[]{Long.toString(System
                    .currentTimeMillis()
                    - TimeUnit.DAYS.toMillis(this.daysInList))

            };
            selection = "threatTime > ? ";
        }

        Uri contentUri = null;

        // Loader ids 0 to 2 pick the app, network and device URIs; 3 and any other id use the URI
        // for all threats.
        switch (id) {

            case 0:
                contentUri = ZDetectionProvider
                        .getContentUriThreatsApps(this.getActivity());
                break;
            case 1:
                contentUri = ZDetectionProvider
                        .getContentUriThreatsNetwork(this.getActivity());

                break;
            case 2:
                contentUri = ZDetectionProvider
                        .getContentUriThreatsDevice(this.getActivity());

                break;
            case 3:
            default:
                contentUri = ZDetectionProvider
                        .getContentUriThreats(this.getActivity());
                break;
        }


        cursorLoader = new CursorLoader(getActivity(),
                contentUri, null, selection, selectionArgs, null);

        return cursorLoader;
    }

    /**
     * changeCursor(null) empties the list and closes the adapter's current cursor if it is still
     * open.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loadedCursors.remove(loader.getId());
        this.adapter.changeCursor(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle arg2) {

        View rootView = inflater.inflate(R.layout.threatlist, container, false);

        Bundle args = getArguments();

        // Read here, before onStart, because createLoaders depends on it.
        this.detailType = (args == null) ? 0 : args.getInt("detail_type",
                0);

        RecyclerView eventLog = (RecyclerView) rootView.findViewById(R.id.eventlog);
        eventLog.setHasFixedSize(false);
        eventLog.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no cursor, so the list shows zero rows until the first load
        // finishes.
        adapter = new ThreatAdapter(getActivity());
        eventLog.setAdapter(adapter);

        // SwipeCallback reads resources and the activity in its constructor, so it can only be
        // built once the fragment is attached.
        new ItemTouchHelper(new SwipeCallback()).attachToRecyclerView(eventLog);

        this.totalLabel = (TextView) rootView
                .findViewById(R.id.threat_list_total_threats_label);

        if (this.totalLabel != null) {
            this.totalLabel.setText(titleForType(detailType));
        }

        return rootView;
    }

    /**
     * Label ids do not line up with loader ids. Type 1 is labelled host threats and type 3 app
     * threats, while createLoaders maps these types to loader ids 2 and 0.
     */
    private String titleForType(int detailType) {

        int titleRes = R.string.total_threats;

        switch (detailType) {
            case 1:
                titleRes = R.string.host_based_threats;
                break;
            case 2:
                titleRes = R.string.network_based_threats;
                break;
            case 3:
                titleRes = R.string.app_based_threats;
                break;
            default:
                break;

        }

        return getString(titleRes);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the full log owns the trash icon, so it follows this fragment when a transaction
        // hides or shows it.
        if (detailType == 0) {
            if (hidden) {
                hideTrashIcon();
            } else {
                showTrashIcon();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loaders are recreated on every start because onStop destroys them, so each return to the
        // screen queries again.
        createLoaders(detailType);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroying a loader can trigger onLoaderReset, which removes entries from this map
        // during the loop; the concurrent map's iterator tolerates that.
        for (int loaderID : loadedCursors.keySet()) {
            getLoaderManager().destroyLoader(loaderID);
        }
        // Clears the list even for loaders that never delivered a cursor, since those have no key
        // in the map.
        this.adapter.changeCursor(null);
        if (detailType == 0) {
            hideTrashIcon();
        }
    }

    /**
     * Hides TrashIcon from menu bar
     */
    private void hideTrashIcon() {
        // The lookup is retried on each call while the view has not been found.
        if (trashIcon == null) {
            trashIcon = (ImageView) getActivity()
                    .findViewById(R.id.trash_icon_menu_bar);
        }
        if (trashIcon != null) {
            trashIcon.setVisibility(View.GONE);
            // Removing the listener means a hidden icon cannot open the dialog.
            trashIcon.setOnClickListener(null);
        }

    }

    /**
     * Shows TrashIcon on menu bar, clickable only while mitigated threats exist
     */
    private void showTrashIcon() {
        if (trashIcon == null) {
            trashIcon = (ImageView) getActivity()
                    .findViewById(R.id.trash_icon_menu_bar);
        }
        if (trashIcon != null) {
            trashIcon.setVisibility(View.VISIBLE);
            if (ThreatUtil.getAllMitigatedThreats().size() > 0) {
                trashIcon.setAlpha((float) 1);
                trashIcon.setOnClickListener(trashClickListener);
            } else {
                // When accessibility is on and nothing can be cleared, the icon is removed instead
                // of dimmed to half opacity, so no inert control is left to focus.
                if (ZipsApp.getInstance().isAccessibilityEnabled()) {
                    trashIcon.setVisibility(View.GONE);
                } else {
                    trashIcon.setAlpha((float) .5);
                }

                trashIcon.setOnClickListener(null);
            }
        }
    }

    /**
     * Launches Dialog if there are mitigated threats
     */
    private void confirmClearLog() {
        // The count is checked again at click time, because threats may have changed since the
        // icon was last shown.
        if (ThreatUtil.getAllMitigatedThreats().size() > 0) {
            final ConfirmDialog dialog = new ConfirmDialog(
                    (AppCompatActivity) getActivity());
            dialog.setTitleResId(R.string.clear_event_log);
            dialog.setMessage(R.string.delete_mitigated_message);
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Each threat's mitigated flag is checked again before deletion. The adapter
                    // is notified after each deletion and rebinds from its current cursor.
                    for (Threat threat : ThreatUtil.getAllMitigatedThreats()) {
                        if (threat.isMitigated()) {
                            ThreatUtil.deleteThreat(
                                    getActivity().getApplicationContext(),
                                    threat);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Only newConfigured calls this, before the fragment starts, so the value is in place when
     * onCreateLoader runs.
     */
    private void setDaysInList(int numberOfDaysInList) {

        this.daysInList = numberOfDaysInList;
    }

    /**
     * Set the title
     */
    private void setTitle(String title) {

        this.title = title;
    }

    /**
     * Backs the list with one Cursor at a time. Each row is bound by moving the cursor to the
     * row's position and turning that row into a Threat.
     */
    private class ThreatAdapter extends RecyclerView.Adapter<ThreatAdapter.ThreatViewHolder> {

        /**
         * Orders newest first by comparing attack times in descending order; for example, times
         * 100, 300 and 200 sort to 300, 200, 100.
         */
        private final Comparator<Threat>
                attackTimeComparator = new Comparator<Threat>() {
            @Override
            public int compare(Threat o1, Threat o2) {
                Long time1 = o1.getAttackTime();
                Long time2 = o2.getAttackTime();
                if (time1 < time2) {
                    return 1;
                } else if (time1 > time2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        };

        private final Context context;
        private Cursor cursor;

        ThreatAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(ThreatViewHolder holder, int vpos) {
            try {
                // If binding throws, the holder keeps its previous views and its previous threat
                // reference.
                cursor.moveToPosition(vpos);
                bindThreat(holder, cursor);
            } catch (Exception e) {
                // a row that fails to bind is left as it is
            }
        }

        @Override
        public ThreatViewHolder onCreateViewHolder(ViewGroup parent, int vtype) {
            View rowView = LayoutInflater.from(context)
                    .inflate(R.layout.threatlist_item, parent, false);
            return new ThreatViewHolder(rowView);
        }

        /**
         * Returns the replaced cursor without closing it, so the caller decides whether to close
         * it. Returning null for the same cursor stops changeCursor from closing one that is still
         * in use.
         */
        Cursor swapCursor(Cursor newCursor) {

            if (newCursor == this.cursor) {
                // nothing to swap
                return null;
            }

            Cursor oldCursor = this.cursor;

            this.cursor = newCursor;

            this.notifyDataSetChanged();

            return oldCursor;
        }

        @Override
        public int getItemCount() {
            return (cursor != null) ? cursor.getCount() : 0;
        }

        /**
         * Keeps the Threat on the holder so the swipe callbacks can find it. The cursor position
         * (starting at 0) and the row count are passed on for the row's spoken description.
         */
        void bindThreat(ThreatViewHolder viewHolder, Cursor itemCursor) {

            Threat threatObj = ThreatUtil.getCurrentThreat(itemCursor);

            viewHolder.threat = threatObj;

            fillThreatDetails(context, viewHolder.rowView, threatObj,
                    itemCursor.getPosition(), getItemCount());
        }

        /**
         * The only adapter path that closes cursors; passing null empties the list.
         */
        void changeCursor(Cursor newCursor) {

            Cursor oldCursor = this.swapCursor(newCursor);

            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }

        }

        /**
         * Requires a non-empty list, because the first cursor's column names become the merged
         * schema. Each cursor is rewound before all its threats are read. The combined list is
         * sorted newest first and swapped in as one MatrixCursor.
         */
        void mergeCursor(List<Cursor> cursors) {

            List<Threat> appList = new ArrayList<>();

            for (Cursor cursor : cursors) {

                cursor.moveToFirst();

                List<? extends Threat> cursorList = ThreatUtil.getAllThreats(cursor);

                appList.addAll(cursorList);
            }

            Collections.sort(appList, attackTimeComparator);

            Cursor newCursor = buildCursor(appList, cursors.get(0).getColumnNames());

            swapCursor(newCursor);
        }

        /**
         * Each Threat is cast to the database model to reach its fields. Only the _id,
         * threatForensicJSON, threatInternalId, threatTime and threatUUID columns receive values,
         * with _id and threatTime written as strings.
         */
        private Cursor buildCursor(List<Threat> appList, String[] columnNames) {

            // The row count is given up front as the initial capacity.
            MatrixCursor mCursor = new MatrixCursor(columnNames, appList.size());

            for (Threat threat : appList) {

                com.prinevia.zdetection.db.model.Threat dbThreat = (com.prinevia.zdetection.db.model.Threat) threat;

                MatrixCursor.RowBuilder rBuilder = mCursor.newRow();

                for (int i = 0; i < columnNames.length; i++) {

                    String columnName = columnNames[i];

                    Object columnValue = null;

                    if (TextUtils.equals(columnName, "_id")) {

                        columnValue = String.valueOf(dbThreat._id);

                    } else if (TextUtils.equals(columnName, "threatForensicJSON")) {

                        columnValue = dbThreat.threatForensicJSON;

                    } else if (TextUtils.equals(columnName, "threatInternalId")) {

                        columnValue = dbThreat.threatInternalId;

                    } else if (TextUtils.equals(columnName, "threatTime")) {

                        columnValue = Long.toString(dbThreat.threatTime);

                    } else if (TextUtils.equals(columnName, "threatUUID")) {

                        columnValue = dbThreat.threatUUID;

                    } else {

                        continue;
                    }

                    rBuilder.add(columnValue);
                }
            }

            return mCursor;

        }

        private class ThreatViewHolder extends RecyclerView.ViewHolder {

            public View rowView;
            public Threat threat;

            ThreatViewHolder(View itemView) {
                super(itemView);
                rowView = itemView;
            }

            /**
             * Called from SwipeCallback.onSelectedChanged.
             */
            void setItemEnabled(boolean enabled) {
                rowView.setEnabled(enabled);
            }
        }

    }

    /**
     * Severity sets the indicator: CRITICAL and IMPORTANT each have their own circle and icon, and
     * any other value gets the safe pair. A mitigated threat then swaps only the background
     * circle, so the icon still reflects severity.
     */
    private void fillThreatDetails(Context context, View rowView,
                                   Threat threatObj, int position, int size) {

        TextView threatName = (TextView) rowView.findViewById(R.id.threatlist_header);

        TextView threatTime = (TextView) rowView.findViewById(R.id.threatlist_detail_time);
        TextView threatDate = (TextView) rowView.findViewById(R.id.threatlist_detail_date);

        TextView threatDescription = (TextView) rowView.findViewById(R.id.threatlist_extra_detail);

        final View threatDetails = rowView.findViewById(R.id.threatlist_details_container);

        ImageView threatIndicator = (ImageView) rowView
                .findViewById(R.id.threat_indicator);

        threatName.setText(TextFormatUtil.capitalizeWords(threatObj
                .getHumanThreatName()));

        ThreatSeverity threatSeverity = threatObj.getThreatSeverity();

        switch (threatSeverity) {

            case CRITICAL:

                threatIndicator
                        .setBackgroundResource(R.drawable.critical_circle);
                threatIndicator.setImageResource(R.drawable.dashboard_icon_critical);

                break;
            case IMPORTANT:

                threatIndicator
                        .setBackgroundResource(R.drawable.elevated_circle);
                threatIndicator.setImageResource(R.drawable.dashboard_icon_elevated);

                break;

            default:

                threatIndicator.setBackgroundResource(R.drawable.safe_circle);
                threatIndicator.setImageResource(R.drawable.dashboard_icon_safe);

                break;
        }

        if (threatObj.isMitigated()) {
            threatIndicator.setBackgroundResource(R.drawable.mitigated_circle);
        }

        threatTime.setText(DateFormat
                .format("kk:mm", threatObj.getAttackTime()));
        threatDate.setText(ThreatLogFragment.dateFormat.format(new Date(
                threatObj.getAttackTime())));

        threatDescription.setText(threatObj.getHumanThreatSummary());

        // Mitigated rows start collapsed, and a tap fades the details in over 300 ms or out over
        // 150 ms.
        if (threatObj.isMitigated()) {
            threatDetails.setVisibility(View.GONE);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (threatDetails.getVisibility() != View.VISIBLE) {
                        ViewFadeUtils.fadeIn(threatDetails, 300L);
                    } else {
                        ViewFadeUtils.fadeOut(threatDetails, 150L);
                    }

                }

            });

        } else {
            // Rows are recycled, so a view that was faded out for a mitigated threat is restored
            // to full opacity and made visible here.
            if (threatDetails.getAlpha() < 1) threatDetails.setAlpha(1);
            threatDetails.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(v -> trackThreatClick(threatObj, v));


        }

        // The position passed in comes from the cursor and starts at 0, so the first of five rows
        // is described with 0 and 5.
        rowView.setContentDescription(context.getString(R.string.listitem_x_of_y, position, size)
                + " "
                + threatName.getText()
                + " "
                + threatDate.getText()
                + " "
                + threatTime.getText()
                + " "
                + threatDescription.getText());
    }

    /**
     * Posts a threat-detail event carrying the threat. Its title is the threat type's display name
     * when accessibility is on, and this fragment's title otherwise.
     */
    private void trackThreatClick(Threat threatObj, View v) {
        if (ZipsApp.getInstance().isAccessibilityEnabled()) {
            EventPoster.post(SetUIEvent.THREAT_DETAIL
                    .putExtra("threat", threatObj)
                    .putExtra("title", threatObj.getThreatType().getDisplayName(getContext())));
        } else {
            EventPoster.post(SetUIEvent.THREAT_DETAIL
                    .putExtra("threat", threatObj)
                    .putExtra("title", getTitle(getContext()).toString()));
        }
    }

    /**
     * Makes mitigated rows swipeable to the left to delete them, drawing a red strip and a trash
     * icon behind the row as it moves.
     */
    private class SwipeCallback extends ItemTouchHelper.Callback {
        private Drawable background;
        private Drawable deleteIcon;
        private int iconMargin;

        SwipeCallback() {
            background = new ColorDrawable(getResources().getColor(R.color.zips_warning_red));
            deleteIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_trash_white);
            // SRC_ATOP paints the icon's opaque pixels white and leaves its transparent areas
            // clear.
            deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            iconMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // When the selection clears, ItemTouchHelper passes a null holder, and this check
            // skips it.
            if (viewHolder instanceof ThreatAdapter.ThreatViewHolder) {
                ((ThreatAdapter.ThreatViewHolder) viewHolder).setItemEnabled(actionState != ItemTouchHelper.ACTION_STATE_IDLE);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returns false because rows cannot be reordered; long-press drag is also disabled
            // below.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            if (viewHolder instanceof ThreatAdapter.ThreatViewHolder) {
                // Uses the application context, so the deletion does not depend on this fragment's
                // activity.
                ThreatUtil.deleteThreat(ZipsApp.getInstance().getApplicationContext(),
                        ((ThreatAdapter.ThreatViewHolder) viewHolder).threat);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // only mitigated threats can be swiped away
            if (((ThreatAdapter.ThreatViewHolder) viewHolder).threat.isMitigated()) {
                // Allows a left swipe and no drag direction; returning 0 makes the row immovable.
                // The cast assumes every holder in this list is a ThreatViewHolder.
                return makeMovementFlags(0, ItemTouchHelper.LEFT);
            } else {
                return 0;
            }

        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                      RecyclerView.ViewHolder viewHolder, float dX, float dY,
                      int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;

            // Holders that are no longer in the adapter report -1 and get no background, though
            // super still moves them.
            if (viewHolder.getAdapterPosition() >= 0) {
                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(),
                        itemView.getRight(), itemView.getBottom());
                background.draw(c);

                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                int intrinsicHeight = deleteIcon.getIntrinsicWidth();

                int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                int deleteIconRight = itemView.getRight() - iconMargin;
                // Centers the icon vertically: a row 200 px tall with a 48 px icon puts its top 76
                // px below the row top.
                int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int deleteIconBottom = deleteIconTop + intrinsicHeight;

                deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                deleteIcon.draw(c);
            }

            // super applies the dX translation to the row itself, after the background has been
            // drawn underneath it.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

}
