package com.prinevia.zips.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.RefreshThreatEvent;
import com.prinevia.zips.prefs.NetworkUtil;
import com.prinevia.zips.ui.util.ExpandableTextView;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.ui.util.NetworkStatusHelper;
import com.prinevia.zips.ui.util.TextFormatUtil;
import com.prinevia.zips.ui.util.ThreatIntents;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * ThreatPopupActivity.java
 * <P>
 * An activity that assumes incoming intents will have the bundle data needed to display a popup message
 * for a detected threat. Popups that arrive while one is visible are queued and shown in turn.
 */
public class ThreatPopupActivity extends AppCompatActivity
{
    private ThreatShieldView statusBanner;
    private ExpandableTextView detailText;
    private TextView detailTitle, titleView, linkView, ignoreButton;
    private CheckBox alwaysTrustCheckBox;
    private View detailContainer;
    private ImageView typeIcon, logoView;

    private boolean vibrated = false;

    private Threat threat;


    /*
     * When a popup is visible, we don't want to show a new one. Instead, we queue up the extra
     * popups that might come in so that they can be visited in turn.
     */
    private final LinkedList<Intent> intentQueue = new LinkedList<>();


    /*
     * Remembers the networks the user chose to trust, so that popups for them can be skipped.
     */
    private static void addToIgnoreList(Context context, String bssid)
    {
        String message = "addToIgnoreList(): " + bssid;

        SharedPreferences prefs = context.getSharedPreferences("current_ignored", Context.MODE_PRIVATE);

        //
        //  Get the list of ignore
        //
        String listKey = "list";
        // The set is kept under the key "list" in the "current_ignored" preferences. That is the
        // same place getIgnoredList() reads from.
        Set<String> set = new HashSet<>(prefs.getStringSet(listKey, new HashSet<String>()));

        message = "\tExisting queue: " + set.size();
        // The set holds each BSSID once, so trusting the same network twice stores nothing new.
        if (!set.contains(bssid))
        {
            message = "\t\tAdding: " + bssid;
            set.add(bssid);
        }

        prefs.edit().putStringSet(listKey, set).apply();
    }

    /**
     * Based on the user's response settings, this will create a message to the end user so they know
     * ZIPS has disconnected them from a network.
     *
     * @param context The context.
     * @param list The list of responses the user has selected.
     * @return "Zips has disconnected..." or nothing.
     */
    private static String getWifiDisconnectMessage(Context context, List<ThreatResponse> list)
    {
        String disconnectMessage = "";
        // The message is given only below Android Q, only when DISCONNECT_WIFI is among the
        // responses, and only when wifi is already down. In all other cases the empty string is
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && list.contains(ThreatResponse.DISCONNECT_WIFI)
                && !NetworkUtil.isWifiConnected(context))
        {
            disconnectMessage = context.getString(R.string.zips_has_disconnected_your_wifi_connection_);
        }
        return disconnectMessage;
    }


    /**
     * Setup "Link" button handling. If the threat comes with a URL, ZIPS will display a button that
     * opens it, titled with the button title from the intent when there is one.
     */
    private void setupLinkButton()
    {
        final String url = ThreatIntents.getUrl(getIntent());
        final String buttonTitle = ThreatIntents.getButtonTitle(getIntent());

        if (url != null)
        {
            if (buttonTitle != null)
            {
                linkView.setText(buttonTitle);
            }

            findViewById(R.id.threat_popup_link).setVisibility(View.VISIBLE);
            findViewById(R.id.threat_popup_link).setOnClickListener(v ->
            {
                // A URL that no activity can open shows a toast instead of leaving the activity.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);

                }
                catch (Exception e)
                {
                    String message = getString(R.string.error_opening_link_) + url;
                    Toast.makeText(v.getContext(),
                            getString(R.string.error_opening_link_) + url, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            findViewById(R.id.threat_popup_link).setVisibility(View.GONE);
        }
    }


    /**
     * Setup handling for "Allow Url" style button. When a URL is determined to pose a threat, this
     * button can be used to allow the URL, always when the checkbox is checked.
     */
    private void setupAllowUrlButton()
    {
        if (ThreatIntents.shouldShowAllowUrl(getIntent()))
        {
            // The box is unchecked for each popup, so a tick from an earlier queued popup does not
            // carry over.
            alwaysTrustCheckBox.setChecked(false);
            alwaysTrustCheckBox.setVisibility(View.VISIBLE);
            findViewById(R.id.threat_popup_allow_url).setVisibility(View.VISIBLE);
            findViewById(R.id.threat_popup_allow_url).setOnClickListener(this::onAllowUrlClick);
        }
        else
        {
            alwaysTrustCheckBox.setVisibility(View.GONE);
            findViewById(R.id.threat_popup_allow_url).setVisibility(View.GONE);
        }
    }


    /**
     * Setup logic for a delete file button. If a threat is related to a file, the path is known
     * by the threat intent. If this method finds that there is a path to a file, we support deletion
     * of the file.
     */
    private void setupDeleteFileButton()
    {
        final String filePath = ThreatIntents.getShowDelete(getIntent());

        if (filePath != null)
        {
            findViewById(R.id.threat_popup_delete_file).setVisibility(View.VISIBLE);
            findViewById(R.id.threat_popup_delete_file).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final File file = new File(filePath);

                    // When the given path cannot be deleted, a path containing "downloadTemp" is
                    // retried by file name under the public Download folder. Any other path is
                    // only logged. In all cases a refresh is posted and the popup advances.
                    if (!file.delete())
                    {
                        // A file under "downloadTemp" is also looked for in the public "Download" folder.
                        if (filePath.contains("downloadTemp"))
                        {
                            boolean success = new File(
                                    new File(Environment.getExternalStorageDirectory(), "Download"),
                                    file.getName()).delete();
                            ZLog.i("Popup downloadTemp File deleted", "name", file.getName(), "success", success);
                        }
                        else
                        {
                            ZLog.i("Popup File deletion failed", "name", file.getName());
                        }
                    }
                    else
                    {
                        ZLog.i("Popup File deleted", "name", file.getName());
                    }

                    // Ask the threat system to refresh after the deletion.
                    EventPoster.post(RefreshThreatEvent.getInstance());
                    ZLog.i("Posting RefreshThreatEvent after File Delete");
                    showNextOrFinish();
                }
            });
        }
        else
        {
            findViewById(R.id.threat_popup_delete_file).setVisibility(View.GONE);
        }
    }

    private void setupDisconnectWifiButton()
    {
        if (ThreatIntents.shouldShowDisconnectWifi(getIntent()))
        {
            findViewById(R.id.threat_popup_disconnect_wifi).setVisibility(View.VISIBLE);
            findViewById(R.id.threat_popup_disconnect_wifi).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final WifiManager wifiManager = (WifiManager) getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);

                    if (wifiManager != null)
                    {
                        // setWifiEnabled() returning false sends the user to the internet
                        // connectivity panel to turn wifi off. The popup advances either way.
                        boolean wasDisconnected = wifiManager.setWifiEnabled(false);

                        // If wifi can't be disabled directly, let the user do it from the connectivity panel.
                        if (!wasDisconnected)
                        {
                            Intent internetToggleIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                            startActivity(internetToggleIntent);
                        }
                    }

                    ZLog.w("Disconnected wifi by user action");
                    showNextOrFinish();
                }
            });
        }
        else
        {
            findViewById(R.id.threat_popup_disconnect_wifi).setVisibility(View.GONE);
        }
    }


    /**
     * This button serves as a neutral action to indicate that the user has seen an alert. When the
     * "always trust" checkbox is visible and checked, the URL is allowed as well.
     */
    private void setupIgnoreButton()
    {
        ignoreButton.setText(R.string.ok);
        findViewById(R.id.threat_popup_ignore).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checkbox is only visible when the allow-url button is shown. OK then acts as
                // an allow only in that case, and only when the user ticked it.
                if (alwaysTrustCheckBox.getVisibility() == View.VISIBLE
                        && alwaysTrustCheckBox.isChecked())
                {
                    processAllowUrl();
                }

                showNextOrFinish();
            }
        });
    }


    /**
     * Applies content to the text components of this activity.
     */
    private void bindThreatContent()
    {
        // The category label goes on the header title. The threat name goes on the status banner
        // in fillContent().
        titleView.setText(ThreatIntents.getThreatCategory(getIntent()).getLabel(getApplicationContext()));

        detailTitle.setText(ThreatIntents.getTitle(getIntent()));
        detailText.setText(ThreatIntents.getDetail(getIntent()));

        String message = "configureMessageView(): " + detailText.getText();

        try
        {
            final ThreatCategory category = ThreatIntents.getThreatCategory(getIntent());

            message = "\tCategory: " + category.name();

            if (category == ThreatCategory.APPLICATION)
            {
                typeIcon.setImageResource(R.drawable.ic_apps_normal);
                typeIcon.setVisibility(View.VISIBLE);
            }
            else if (category == ThreatCategory.DEVICE)
            {
                typeIcon.setImageResource(R.drawable.ic_device_normal);
                typeIcon.setVisibility(View.VISIBLE);
            }
            else if (category == ThreatCategory.NETWORK)
            {
                typeIcon.setImageResource(R.drawable.ic_network_normal);
                typeIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                // Other categories keep the icon's space in the layout but hide it.
                typeIcon.setVisibility((View.INVISIBLE));
            }

        }
        catch (Exception e)
        {
            //
            // Ignored.
            //
        }

        // The detail title takes focus so that reading starts at the alert's title.
        detailTitle.setFocusableInTouchMode(true);
        detailTitle.setFocusable(true);
        detailTitle.requestFocus();
    }


    /**
     * Used with networks. If the device is connected to a "Danger Zone" network (or, in debug builds,
     * an unsecured wifi network), the button can appear to mark it as a trusted network, so that its
     * popups are skipped. For a nearby "Danger Zone" network the disconnect button is hidden.
     */
    private void setupTrustNetworkButton()
    {
        View ctrl = findViewById(R.id.threat_popup_trust_network);

        // The choice depends on the title text matching string resources exactly. The
        // unsecured-wifi title only offers trust in debug builds.
        if (android.text.TextUtils.equals(detailTitle.getText(), getString(R.string.dangerzone_connected))
                || (FeatureFlags.isDebugBuild()
                        && android.text.TextUtils.equals(detailTitle.getText(), getString(R.string.unsecured_wifi_network))))
        {
            ctrl.setVisibility(View.VISIBLE);
            ctrl.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addToIgnoreList(getApplicationContext(), NetworkStatusHelper.getBssidOrFallback());
                    showNextOrFinish();
                }
            });
        }
        else if (android.text.TextUtils.equals(detailTitle.getText(), getString(R.string.dangerzone_nearby)))
        {
            // For a nearby Danger Zone the trust button keeps its previous visibility, and the
            // disconnect button is hidden instead.
            ctrl = findViewById(R.id.threat_popup_disconnect_wifi);
            ctrl.setVisibility(View.GONE);
        }
        else
        {
            ctrl.setVisibility(View.GONE);
        }
    }

    /**
     * Wired to a button that passes the package from the "bg_show_uninstall" extra to the package
     * installer. In response the user can uninstall a malicious package.
     */
    private void setupUninstallButton()
    {
        final String packageName = ThreatIntents.getShowUninstall(getIntent());

        if (packageName != null)
        {
            findViewById(R.id.threat_popup_uninstall_app).setVisibility(View.VISIBLE);
            findViewById(R.id.threat_popup_uninstall_app).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The "package:" scheme is what ACTION_DELETE expects to name the package to
                    // uninstall. The popup advances without waiting for the user's choice.
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
                    ThreatPopupActivity.this.startActivity(intent);
                    showNextOrFinish();
                }
            });
        }
        else
        {
            findViewById(R.id.threat_popup_uninstall_app).setVisibility(View.GONE);
        }
    }

    /**
     * Invokes the threat popup. If the threat's forensic data asks to skip the alert, the URL is
     * mitigated instead of showing the popup.
     *
     * @param context The context
     * @param threat The threat to show.
     */
    public static void showThreat(final Context context, final Threat threat)
    {
        try
        {
            String forensicsJson = ((com.prinevia.zdetection.db.model.Threat) threat).getConfidentialForensicJson();
            JSONObject forensicJSON = new JSONObject(forensicsJson);

            // A forensic JSON without "skip_alert", or with it false, shows the popup. When it is
            // true, a mitigate-by-URL event with "*" is submitted instead. Any parse or cast
            // failure shows nothing.
            if (forensicJSON.has("skip_alert") && forensicJSON.getBoolean("skip_alert") == true)
            {
                ZDeviceEvents.getInstance().submit("com.prinevia.threat.mitigate_by_url", JSON.put("url", "*").toString());
            }
            else
            {
                context.startActivity(buildPopupIntent(context, threat));
            }

        }
        catch (Exception e)
        {
            String message = "\tError receiving user threat response" + e;
        }

    }

    private static List<String> getIgnoredList(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("current_ignored", Context.MODE_PRIVATE);
        String listKey = "list";
        Set<String> set = prefs.getStringSet(listKey, null);

        if (set == null)
        {
            return new ArrayList<>();
        }
        else
        {
            return new ArrayList<String>(set);
        }
    }

    /**
     * Builds the intent that shows the popup for a threat.
     *
     * @param context The context.
     * @param threat A threat.
     * @return The intent to show this activity, or null when no popup should be shown.
     */
    public static Intent buildPopupIntent(Context context, Threat threat)
    {
        com.prinevia.zdetection.db.model.Threat t = (com.prinevia.zdetection.db.model.Threat) threat;

        try
        {
            String s = "\tMalware Name : "        + t.getMalwareName();
            s        = "\t\tPath : "               + t.getMalwarePath();
            s        = "\t\tSource : "             + t.getMalwareSource();
            s        = "\t\tBSSID : "              + t.getBSSID();
            s        = "\t\tPackage : "            + t.getPackageName();
            s        = "\t\tgetHumanThreatType : " + t.getHumanThreatType();

            Intent intent = new Intent(context, ThreatPopupActivity.class);

            String title = TextFormatUtil.capitalizeWords(t.getHumanThreatName());
            intent.putExtra("bg_title", title);
            String threatType = t.getHumanThreatType();
            intent.putExtra("bg_threat_type", threatType);
            intent.putExtra("bg_threat_uuid", threat.getThreatUUID());

            s = "\t\tTitle: " + title;
            s = "\t\tType: " + threatType;

            // The category is stored as its enum ordinal rather than its name, so the value
            // depends on the declaration order of ThreatCategory.
            intent.putExtra("bg_threat_category", t.getThreatCategory().ordinal());
            s = "\t\tCategory: " + t.getThreatCategory().name();

            CharSequence text = t.getAlertText(true);
            String detail;

            // With no alert text, the detail is only the disconnect message, which can itself be
            // empty. When responses are processed, the message comes first. For example, "Zips has
            // disconnected…" + "\n\n" + text. When it is empty, the detail starts with two blank
            // lines.
            if (TextUtils.isEmpty(text))
            {
                detail = getWifiDisconnectMessage(context, t.getResponseList());
            }
            else if (!t.shouldProcessResponses(context))
            {
                detail = text.toString();
            }
            else
            {
                detail = getWifiDisconnectMessage(context, t.getResponseList()) + "\n\n" + text;
            }

            intent.putExtra("bg_detail", detail);
            s = "\t\tText: " + text;

            intent.putExtra("bg_severity", t.getThreatSeverity().name());

            // A package threat is checked before a file threat. When the threat is no longer
            // active, null is returned and no popup is shown at all.
            if (ThreatIntents.isPackageInstalled(t))
            {
                if (ThreatIntents.isThreatActive(t))
                {
                    intent.putExtra("bg_show_uninstall", t.getPackageName());
                }
                else
                {
                    return null;
                }
            }
            else if (ThreatIntents.hasMalwareFile(t))
            {
                if (ThreatIntents.isThreatActive(t))
                {
                    intent.putExtra("bg_show_delete", t.getMalwarePath());
                }
                else
                {
                    s = "\tApp no longer exists on device: " + t.getMalwarePath();
                    return null;
                }
            }

            /*
             * Allow button?
             */

            intent.putExtra("bg_show_allow_url", t.allowContinueWhitelist());

            /*
             * Disconnect wifi button?
             */

            if (!NetworkUtil.isWifiConnected(ZipsApp.getInstance().getApplicationContext()))
            {
                intent.putExtra("bg_show_disconnect_wifi", false);
            }
            else if (t.getThreatCategory() == ThreatCategory.NETWORK
                    || t.getResponseList().contains(ThreatResponse.DISCONNECT_WIFI))
            {
                intent.putExtra("bg_show_disconnect_wifi", true);
            }

            /*
             *  URL?
             */

            String url = t.getMoreInfoURL();
            String btnTitle = t.getButtonText();

            // Empty strings are treated like null, so the link button only appears for a non-empty
            // URL.
            if (url != null && !url.equals(""))
            {
                intent.putExtra("bg_url", url);
            }
            if (btnTitle != null && !btnTitle.equals(""))
            {
                intent.putExtra("bg_button_title", btnTitle);
            }

            /*
             * Schedule
             */
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


            //
            // For these two types, skip the popup if the current network is in the ignored list.
            //
            if (t.getThreatType() == ThreatType.DANGERZONE_CONNECTED
                    || t.getThreatType() == ThreatType.UNSECURED_WIFI_NETWORK)
            {
                // Current network and contained in the ignore list?
                List<String> ignore = getIgnoredList(context);

                // The check uses the BSSID of the current network, or the fallback value, exactly
                // as addToIgnoreList() stored it. A trusted network therefore suppresses only
                // these two threat types.
                if (ignore.contains(NetworkStatusHelper.getBssidOrFallback()))
                {
                    s = "\tBypassing this popup. User has ignored: " + NetworkStatusHelper.getBssidOrFallback();
                    return null;
                }
            }

            return intent;

        }
        catch (Exception e)
        {
            String message = "\tException: " + e;
        }

        return null;
    }


    /**
     * Enables the popup to avoid presenting a popup if the activity is already queued. Used when an
     * intent is updated via onNewIntent().
     *
     * @param newIntent The intent to check.
     * @return True if this intent was already queued.
     */
    private boolean isIntentQueued(final Intent newIntent)
    {
        boolean match = false;

        synchronized (intentQueue)
        {
            for (Intent intent : intentQueue)
            {
                if (ThreatIntents.intentsEqual(newIntent, intent))
                {
                    match = true;
                    break;
                }
            }

            String message = "    isIntentQueued[" + newIntent.hashCode() + "]: " + match;
        }
        return match;
    }


    /**
     * Handles the "Allow Url" button: sends the allow request and moves on to the next popup.
     *
     * @param v UI View Element
     */
    private void onAllowUrlClick(final View v)
    {
        processAllowUrl();
        showNextOrFinish();
    }

    /**
     * Keeps the detail container focusable, but not clickable, for accessibility services.
     */
    private void setupDetailAccessibility()
    {
        String message = "\nLineCount: " + detailText.getLineCount();
        message = "\nMaxLines: " + detailText.getLineCount();

        message = "\nisMinimized: " + detailText.isMinimized();
        message = "\nisExpanded: " + detailText.isExpanded();

        // Both branches leave the container focusable but neither clickable nor long-clickable.
        // The delegate reapplies this on each accessibility event.
        if (detailText.getLineCount() <= detailText.getMaxLines())
        {
            detailContainer.setFocusable(true);
            detailContainer.setClickable(false);
            detailContainer.setLongClickable(false);

            ViewCompat.setAccessibilityDelegate(detailContainer, new AccessibilityDelegateCompat()
            {
                @Override
                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event)
                {
                    host.setFocusable(true);
                    host.setClickable(false);
                    host.setLongClickable(false);
                }
            });
        }
        else
        {
            detailContainer.setFocusable(true);
            detailContainer.setClickable(false);
            detailContainer.setLongClickable(false);

            ViewCompat.setAccessibilityDelegate(detailContainer, new AccessibilityDelegateCompat()
            {
                @Override
                public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event)
                {
                    host.setFocusable(true);
                    host.setClickable(false);
                    host.setLongClickable(false);
                }
            });
        }
    }

    /**
     * Allow URL handling. Sends the allowlist broadcast for the threat's URL, asking to always allow
     * it when the "always trust" checkbox is visible and checked.
     */
    private void processAllowUrl()
    {
        String url = ((com.prinevia.zdetection.db.model.Threat) threat).getUrl();
        String message = "processAllowUrl: " + url;

        // An empty or null URL sends nothing, and the popup still advances in the caller.
        if (android.text.TextUtils.isEmpty(url) == false)
        {
            // The checkbox only counts when it is visible. A checked box hidden by
            // setupAllowUrlButton() never turns a one-time allow into an "always" allow.
            boolean trustAlways = alwaysTrustCheckBox.getVisibility() == View.VISIBLE
                    && alwaysTrustCheckBox.isChecked();

            try
            {
                Intent allow = new Intent("com.prinevia.phishing_alert.allowlist");
                allow.setPackage(getPackageName());
                allow.putExtra("ALWAYS", trustAlways);
                allow.putExtra("URL", url);
                allow.putExtra("UUID", threat.getThreatUUID());

                // FLAG_CANCEL_CURRENT cancels any earlier pending broadcast with the same request
                // code, so the extras of this send are the ones delivered.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        ZipsApp.getInstance(),
                        2876,
                        allow, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                pendingIntent.send();
            }
            catch (Exception e)
            {
                message = "Exception: " + e;
            }
        }
    }

    /**
     * Delegated call for onCreate() and the queue for handling all business logic/lifecycle around
     * the threat intents that are being presented to the content area for this activity.
     *
     * @param intent The intent to process into human readable content.
     */
    private void processIntent(Intent intent)
    {
        String message = "processIntent(): " + intent;

        // The popup is rebuilt from the stored threat looked up by UUID, not from the extras
        // alone. When no threat is found, this popup is skipped and the next one, if any, is
        // shown.
        threat = ThreatUtil.getThreat(getApplicationContext(), intent.getStringExtra("bg_threat_uuid"));

        if (threat != null)
        {
            // Clear any notification for this threat before showing it.
            ZipsApp.getInstance().removeThreatNotification(threat);

            // fillContent() shows or hides every optional button each time. A queued popup
            // therefore never keeps a button left visible by the previous one.
            fillContent(threat);

            updateContentDescriptions();
        }
        else
        {
            showNextOrFinish();
        }
    }


    /**
     * Implements the next popup after dismissal of current.
     */
    private void showNextOrFinish()
    {
        // The size is read before the current threat is acknowledged. The queue is only popped
        // after mitigateOnAcknowledge() has run on the threat still held in the field, so the
        // mitigation applies to the popup being dismissed, not the next one.
        int size = intentQueue.size();

        mitigateOnAcknowledge();

        if (size > 0)
        {
            // setIntent() must come before processIntent(), because every setup method reads its
            // extras from getIntent().
            setIntent(intentQueue.pop());
            processIntent(getIntent());
        }
        else
        {
            finish();
        }
    }

    /**
     * Marks the threat as mitigated when it asks to be mitigated on acknowledgement.
     */
    private void mitigateOnAcknowledge()
    {
        if (threat != null && !threat.isMitigated())
        {
            // mitigateOnAcknowledge() decides per threat; a threat already mitigated is never set
            // again.
            if (((com.prinevia.zdetection.db.model.Threat) threat).mitigateOnAcknowledge())
            {
                ((com.prinevia.zdetection.db.model.Threat) threat).setMitigated(getApplicationContext(), true);
            }
        }
    }


    /**
     * Helper method to apply content descriptions between the title and the description
     * for accessibility chains.
     */
    private void updateContentDescriptions()
    {
        // Title and detail are joined in lower case into one description, so a screen reader reads
        // them as one item.
        detailContainer.setContentDescription(
                detailTitle.getText().toString().toLowerCase() + " "
                    + detailText.getInitializedText().toLowerCase()
        );

        detailContainer.requestFocus();

        if (ZipsApp.getInstance().isAccessibilityEnabled())
        {
            statusBanner.requestAccessibilityFocus();
        }

        String message = "setContentDescriptions: " + detailContainer.getContentDescription();

        if (ZipsApp.getInstance().isAccessibilityEnabled())
        {
            // This runs 500 ms later, so that line counts are read after the detail text has been
            // laid out.
            detailContainer.postDelayed(() ->
            {
                setupDetailAccessibility();
            }, 500);
        }
    }


    /**
     * Allows the threat popup to vibrate the phone.
     */
    private void vibrateDevice()
    {
        final Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vibe != null)
        {
            vibe.vibrate(100);
        }
    }


    /**
     * Fills the content object with the threat/alert/intent properties we are interested in processing.
     *
     * @param threat The threat to process.
     */
    public void fillContent(Threat threat)
    {
        String message = "fillContent(): severity=" + threat.getSeverity();

        statusBanner.setSeverity(threat.getThreatSeverity());
        statusBanner.setStatusText(threat.getHumanThreatName().toUpperCase());

        setupIgnoreButton();

        setupUninstallButton();
        setupDeleteFileButton();
        setupDisconnectWifiButton();
        setupAllowUrlButton();
        setupLinkButton();

        bindThreatContent();
        setupTrustNetworkButton();
    }



    /**
     * Queues a new threat intent, unless it is the current one or already queued.
     *
     * @param newIntent The intent to queue.
     */
    @Override
    protected void onNewIntent(final Intent newIntent)
    {
        super.onNewIntent(newIntent);
        String message = "onNewIntent: " + newIntent;

        // An intent equal to the one on screen, or to one already waiting, is dropped, so a
        // repeated alert for the same threat yields one popup.
        if (!ThreatIntents.intentsEqual(getIntent(), newIntent) && !isIntentQueued(newIntent))
        {
            // push() adds at the head and pop() in showNextOrFinish() takes from the head, so the
            // queue is last-in, first-out. With A shown and B then C arriving, C is shown before
            // B.
            intentQueue.push(newIntent);
        }
    }


    /**
     * Back moves on to the next popup, or finishes.
     */
    @Override
    public void onBackPressed()
    {
        // Back dismisses only the current popup, and the next queued one is shown in its place.
        showNextOrFinish();
    }


    /**
     * Restores the queued intents across configuration changes.
     *
     * @param icicle The save instance state.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle icicle)
    {
        super.onRestoreInstanceState(icicle);

        if (icicle != null)
        {
            Intent[] elements = null;
            try
            {
                // Queued intents saved by onSaveInstanceState() are added back in their saved
                // order. A missing or empty array leaves the queue as it is.
                elements = (Intent[]) icicle.getParcelableArray("intentQueue");

                if (elements != null && elements.length > 0)
                {
                    intentQueue.addAll(Arrays.asList(elements));
                }

            }
            catch (Exception e)
            {
                String message = "Exception onRestore: " + e;
            }
        }
    }

    /**
     * Sets up the views and processes the launching intent.
     */
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        setContentView(R.layout.threat_popup);

        detailContainer = findViewById(R.id.radar_detail_container);
        detailTitle = findViewById(R.id.radar_detail_title_text);
        detailText = findViewById(R.id.radar_detail_text);

        // The detail shows between 5 and 10 lines. The more-indicator marks text that is cut
        // short, and tapping the container expands it.
        detailText.setLineLimits(5, 10);
        detailText.setMinimizedIndicator(findViewById(R.id.more_indicator));
        detailText.setOnExpandViewClick(detailContainer);

        titleView = findViewById(R.id.threat_title);
        typeIcon = findViewById(R.id.threat_popup_type);
        ignoreButton = findViewById(R.id.threat_popup_ignore);
        linkView = findViewById(R.id.threat_popup_link);
        logoView = findViewById(R.id.threat_title_logo);

        statusBanner = new ThreatShieldView(findViewById(R.id.status_container));
        statusBanner.setIconVisible(true);

        alwaysTrustCheckBox = findViewById(R.id.always_trust_link);

        // Views must all be bound before the first intent is processed, since processing fills
        // them.
        processIntent(getIntent());

        if (ZipsApp.getInstance().getBlackberryManager().isEnabled())
        {
            ZipsApp.getInstance().getBlackberryManager().register(this);
        }
    }

    /**
     * Saves the queued intents so they survive configuration changes.
     *
     * @param icicle The bundle to save state to
     */
    @Override
    protected void onSaveInstanceState(Bundle icicle)
    {
        super.onSaveInstanceState(icicle);

        if (icicle != null)
        {
            // toArray keeps the head-first order, so the next popup to show stays first after
            // restoring.
            icicle.putParcelableArray("intentQueue", intentQueue.toArray(new Intent[0]));
        }
    }

    /**
     * Vibrates once when first shown, and shows the logo instead of the title when accessibility
     * is not enabled.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The flag is not saved with the instance state. A recreated activity vibrates again,
        // while returning to the same instance does not.
        if (!vibrated)
        {
            vibrated = true;
            vibrateDevice();
        }

        // Without accessibility, the logo replaces the text title. With accessibility on, the
        // title stays for the screen reader.
        if (!ZipsApp.getInstance().isAccessibilityEnabled())
        {
            titleView.setVisibility(View.GONE);
            logoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * We are being started to the end user, therefore actively visible..
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * We are being hidden from the end user, therefore not the active visible group.
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

}
