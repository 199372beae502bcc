/*
 * Extends DetectionConfiguration with notification builders for status, threat, permission,
 * logout, tutorial and VPN prompts, plus the device ID, the auto-login decision, the justification
 * intent and the supported certificates. On Android O and later, three channel fields are filled
 * lazily by whichever builder first needs each channel, and later builders reuse them. Buttons
 * reach VpnNotificationService or app-scoped broadcasts through PendingIntents kept apart by
 * request code. Plain taps open the app's launch intent, a caller-supplied intent or
 * StartVpnActivity.
 */
package com.prinevia.zips;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.DetectionConfiguration;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ui.StartVpnActivity;
import com.prinevia.zips.ui.PermissionDescriptor;
import com.prinevia.zips.base.FragmentUtils;

import java.util.List;
import java.util.UUID;

public class ZipsDetectionConfig extends DetectionConfiguration {

    /**
     * Each channel field starts null and is set the first time a builder needs that channel on
     * Android O or later. Only this instance remembers it, so a new instance registers the channel
     * again under the same fixed id.
     */
    private NotificationChannel runningChannel = null;
    private NotificationChannel threatChannel = null;
    private NotificationChannel vpnChannel = null;

    /**
     * On Android O and later, lazily registers running_channel_id and builds against it. The
     * channel is constructed at high importance but lowered to minimum before registration, so
     * minimum is what the system receives. Earlier versions get a builder with no channel.
     */
    @NonNull
    private NotificationCompat.Builder getRunningBuilder(@NonNull Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Whichever of this method and createLoggedOutNotification sets runningChannel first
            // decides the registered importance: minimum here, default there, since both skip
            // creation once the field is set.
            if (runningChannel == null) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                runningChannel = new NotificationChannel("running_channel_id", context.getString(R.string.app_label),
                        NotificationManager.IMPORTANCE_HIGH);
                runningChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(runningChannel);
            }

            builder = new NotificationCompat.Builder(context, runningChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Follows the same lazy pattern as getRunningBuilder for threat_channel_id, kept at high
     * importance; permission and phishing notifications build on it.
     */
    @NonNull
    private NotificationCompat.Builder getThreatBuilder(@NonNull Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (threatChannel == null) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                threatChannel = new NotificationChannel("threat_channel_id", context.getString(R.string.show_threats),
                        NotificationManager.IMPORTANCE_HIGH);
                threatChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(threatChannel);
            }

            builder = new NotificationCompat.Builder(context, threatChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Builds a dismissable logged-out notice whose tap relaunches the app in a fresh task; reason
     * becomes the body and may be null.
     */
    @NonNull
    Notification createLoggedOutNotification(@NonNull Context context, @Nullable String reason) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (runningChannel == null) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // A null manager leaves runningChannel null, so the next caller tries the
                // registration again.
                if (notificationManager != null) {
                    runningChannel = new NotificationChannel("running_channel_id", context.getString(R.string.app_label),
                            NotificationManager.IMPORTANCE_HIGH);
                    runningChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(runningChannel);
                }
            }

            // The channel id is fixed, so a channel left null by a null manager does not matter here.
            builder = new NotificationCompat.Builder(context, "running_channel_id");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_warning_notification);
        builder.setContentTitle(context.getString(R.string.you_have_been_logged_out_of_zips_logout_reason_));

        Intent notifyIntent = FragmentUtils.getLaunchIntent(context);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with flags 0 is also used by the logout, tutorial and buildNotification
        // content intents. When the intents match, Android returns the existing PendingIntent and
        // keeps its original extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context
                , 0, notifyIntent, 0);
        builder.setContentIntent(contentIntent);

        builder.setContentText(reason);

        return builder.build();
    }

    /**
     * Builds the notice shown when VPN protection is off; tapping it opens StartVpnActivity in a
     * fresh task.
     */
    @NonNull
    Notification createVpnDisabledNotification(@NonNull Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (vpnChannel == null) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    vpnChannel = new NotificationChannel("vpn_channel_id", context.getString(R.string.app_label),
                            NotificationManager.IMPORTANCE_HIGH);
                    vpnChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(vpnChannel);
                }
            }

            builder = new NotificationCompat.Builder(context, "vpn_channel_id");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // The colorized and color calls run only from Android M, since Context.getColor needs API
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColorized(true);
            builder.setColor(context.getColor(R.color.app_primary_color));
        }
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setWhen(0);
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setDefaults(2);
        builder.setSmallIcon(R.drawable.ic_warning_notification);
        builder.setContentText(context.getString(R.string.vpn_phshing_disabled_vpn_notification, context.getString(R.string.site_insight_title)));

        // Enables expanded view of the Notification Drawer item
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.vpn_phshing_disabled_vpn_notification, context.getString(R.string.app_name))));

        final Intent startIntent = new Intent(context, StartVpnActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 6 is also used by the ENABLE action in createThreatNotification, but that
        // one is a service PendingIntent, and PendingIntents of different kinds never match each
        // other.
        final PendingIntent startPendingIntent = PendingIntent.getActivity(context, 6, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(startPendingIntent);

        return builder.build();
    }

    /**
     * Builds a prompt with three buttons, each sending VpnNotificationService one flag
     * (PROTECT_ALWAYS, PROTECT_ONCE or TRUST) along with the caller's id. It sets no content
     * intent, so only the buttons lead anywhere.
     */
    public Notification createVpnPromptNotification(@NonNull Context context, @NonNull String id){
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (vpnChannel == null) {
                NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    vpnChannel = new NotificationChannel("vpn_channel_id", context.getString(R.string.app_label),
                        NotificationManager.IMPORTANCE_HIGH);
                    vpnChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(vpnChannel);
                }
            }

            builder = new NotificationCompat.Builder(context, "vpn_channel_id");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColorized(true);
            builder.setColor(context.getColor(R.color.app_primary_color));
        }
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setWhen(0);
        // Unlike createVpnDisabledNotification, this prompt also sets the default notification
        // sound.
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setDefaults(2);

        builder.setContentTitle(context.getString(R.string.vpn_notification_title));
        builder.setContentText(context.getString(R.string.vpn_notification_body));
        builder.setSmallIcon(R.drawable.ic_running_notification);

        // should be protected always action
        Intent alwaysProtectIntent = new Intent(context, VpnNotificationService.class);
        alwaysProtectIntent.putExtra("PROTECT_ALWAYS", true);
        alwaysProtectIntent.putExtra("ID", id);
        // The three intents target the same service with no action or data, and extras do not
        // count when PendingIntents are matched. Distinct request codes 0, 1 and 2 keep them
        // apart; with one shared code, FLAG_UPDATE_CURRENT would give all three buttons the last
        // intent's extras.
        final PendingIntent alwaysProtectPendingIntent = PendingIntent.getService(
            context,
            0,
            alwaysProtectIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.addAction(
            R.drawable.ic_transparent,
            context.getString(R.string.vpn_notification_always_action), alwaysProtectPendingIntent
        );

        // should be protected once action
        Intent protectOnceIntent = new Intent(context, VpnNotificationService.class);
        protectOnceIntent.putExtra("PROTECT_ONCE", true);
        protectOnceIntent.putExtra("ID", id);
        final PendingIntent protectOncePendingIntent = PendingIntent.getService(
            context,
            1,
            protectOnceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.addAction(
            R.drawable.ic_transparent,
            context.getString(R.string.vpn_notification_positive_action), protectOncePendingIntent
        );

        Intent trustIntent = new Intent(context, VpnNotificationService.class);
        trustIntent.putExtra("TRUST", true);
        trustIntent.putExtra("ID", id);
        final PendingIntent trustPendingIntent = PendingIntent.getService(
            context,
            2,
            trustIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        );
        builder.addAction(
            R.drawable.ic_transparent,
            context.getString(R.string.vpn_notification_negative_action), trustPendingIntent
        );

        return builder.build();
    }

    /**
     * Returns null for a null or empty list, so the caller gets no notification. Otherwise it
     * builds on the threat channel, and the caller's intent, which gains task flags here, becomes
     * the tap action.
     */
    @Override
    public Notification createPermissionNotification(Context context, Intent intent, List<String> missingPermissionSignatures) {
        if (missingPermissionSignatures == null || missingPermissionSignatures.size() == 0) {
            return null; // do nothing
        }

        // Building on the threat channel means these notices share threat_channel_id's high
        // importance on Android O and later.
        NotificationCompat.Builder builder = getThreatBuilder(context);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.ic_running_notification);

        builder.setOnlyAlertOnce(true);

        builder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColorized(true);
            builder.setColor(context.getColor(R.color.app_primary_color));
        }

        // With exactly one missing permission, its descriptor supplies the title, the
        // justification text and, when the icon resource id is positive, a large icon. With two or
        // more, a descriptor supplies its intro title and allow prompt instead.
        if (missingPermissionSignatures.size() == 1) {
            PermissionDescriptor pd = new PermissionDescriptor(missingPermissionSignatures.get(0));
            builder.setContentTitle(pd.getIntroTitle(context));
            builder.setContentText(pd.getJustification(context, 0));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pd.getJustification(context, 0)));
            int resourceId = pd.getIconResource();
            if (resourceId > 0) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resourceId));
            }
        } else {
            PermissionDescriptor pd = new PermissionDescriptor("");
            builder.setContentTitle(pd.getIntroTitle(context));
            builder.setContentText(pd.getAllowPrompt(context));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pd.getAllowPrompt(context)));
        }

        // Keeps the low 28 bits of the clock, so the request code is a non-negative int that
        // changes with each build and each notification gets its own PendingIntent; for example
        // 0x18F2A3B4C5D ms becomes 0xA3B4C5D. Codes repeat only after 2^28 ms, about 3.1 days.
        int requestId = (int) (System.currentTimeMillis() & 0xfffffff);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context
                , requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    /**
     * Calls buildNotification with an empty body. Passing false leaves auto-cancel off, so tapping
     * opens the app without removing the notice.
     */
    @NonNull
    @Override
    public Notification createRunningNotification(@NonNull Context context) {
        String title = context.getString(R.string.zips_is_protecting_your_device_);
        final String body = "";
        return buildNotification(
                context,
                title,
                body,
                false
        );
    }

    /**
     * Returns a notification only for the unsecured Wi-Fi case below and null for every other
     * threat, so callers must handle null.
     */
    @Override
    public Notification createThreatNotification(@NonNull Context context, @NonNull Threat threat) {
        // Both stats must hold their non-default values: a missing STAT_VPN_TUNNEL_IN_TRM_RESPONSE
        // reads false, a missing USER_VPN_TUNNEL_STATE reads true, and either one alone blocks the
        // notification.
        if (threat.getThreatType() == ThreatType.UNSECURED_WIFI_NETWORK
            && ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false)
            && !ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE", true)
        ) {
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (vpnChannel == null) {
                    NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                    if (notificationManager != null) {
                        vpnChannel = new NotificationChannel("vpn_channel_id", context.getString(R.string.app_label),
                            NotificationManager.IMPORTANCE_HIGH);
                        vpnChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(vpnChannel);
                    }
                }

                builder = new NotificationCompat.Builder(context, "vpn_channel_id");
            } else {
                builder = new NotificationCompat.Builder(context);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setColorized(true);
                builder.setColor(context.getColor(R.color.app_primary_color));
            }

            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setWhen(0);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            builder.setDefaults(2);
            builder.setSmallIcon(R.drawable.ic_warning_notification);
            builder.setContentTitle(threat.getHumanThreatName());
            builder.setContentText(String.format(
                context.getResources().
                    getString(R.string.vpn_disabled_vpn_notification), context.getString(R.string.app_name)));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(
                context.getResources().
                    getString(R.string.vpn_disabled_vpn_notification), context.getString(R.string.app_name))));

            // The ENABLE action carries no ID extra, unlike IGNORE, which sends the current
            // network's BSSID as read when the notification is built.
            Intent intent = new Intent(context, VpnNotificationService.class);
            intent.putExtra("ENABLE", true);
            PendingIntent pendingIntent = PendingIntent.getService(
                context,
                6,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.addAction(
                R.drawable.ic_transparent,
                context.getString(R.string.enable), pendingIntent
            );

            Intent ig_intent = new Intent(context, VpnNotificationService.class);
            ig_intent.putExtra("IGNORE", true);
            ig_intent.putExtra("ID", WifiHelper.getCurrentBSSID(context));
            // Its own request code: code 2 is the prompt's TRUST action, whose extras it would replace.
            PendingIntent ig_pendingIntent = PendingIntent.getService(
                context,
                3,
                ig_intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
            builder.addAction(
                R.drawable.ic_transparent,
                context.getString(R.string.ignore), ig_pendingIntent
            );
            return builder.build();
        }
        return null;
    }

    /**
     * Builds a dismissable logout notice on the running channel, so on Android O and later it
     * inherits that channel's registered importance.
     */
    @NonNull
    Notification createLogoutNotification(@NonNull Context context) {
        String title = context.getString(R.string.app_name);
        final String message = context.getString(R.string.you_have_been_logged_out_of_zips_tap_here_to_login_again_);
        Intent intent = FragmentUtils.getLaunchIntent(context);

        NotificationCompat.Builder builder;
        builder = getRunningBuilder(context);
        builder.setColor(context.getResources().getColor(R.color.notification_background_color));
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_warning_notification);

        builder.setContentTitle(title);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context
                , 0, intent, 0);
        builder.setContentIntent(contentIntent);

        builder.setContentText(message);

        return builder.build();
    }

    /**
     * Unlike the other builders, this one uses the caller's intent as given, with no task flags
     * added. Request code 0 with flags 0 means a matching earlier PendingIntent is reused with its
     * old extras.
     */
    @NonNull
    Notification createTutorialNotification(@NonNull Context context, @NonNull Intent intent) {
        NotificationCompat.Builder builder = getRunningBuilder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColorized(true);
            builder.setColor(context.getColor(R.color.app_primary_color));
        }

        builder.setSmallIcon(R.drawable.ic_running_notification);
        builder.setContentTitle(context.getString(R.string.tutorial_notification_title, context.getString(R.string.app_name)));

        PendingIntent contentIntent = PendingIntent.getActivity(context
                , 0, intent, 0);
        builder.setContentIntent(contentIntent);

        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setAutoCancel(true);

        return builder.build();
    }

    /**
     * The title is chosen from the static ZVpnService.isTunnelUnsecureTrafficEnabled at build
     * time; a later change to that flag shows only when this notification is built again.
     */
    @NonNull
    Notification createWifiProtectionNotification(@NonNull Context context) {
        String title = ZVpnService.isTunnelUnsecureTrafficEnabled ?
                context.getString(R.string.zips_is_protecting_your_wi_fi, context.getString(R.string.app_name)) :
                context.getString(R.string.zips_is_protecting_your_device_);
        final String body = "";
        return buildNotification(
                context,
                title,
                body,
                false
        );
    }

    /**
     * Shared builder for plain status notices on the running channel. removeOnDismiss goes to
     * setAutoCancel, which removes the notice when it is tapped. Ongoing is set to false, so the
     * user can swipe the notice away.
     */
    @NonNull
    Notification buildNotification(@NonNull Context context, @NonNull String title, @NonNull String body, boolean removeOnDismiss) {
        NotificationCompat.Builder builder = getRunningBuilder(context);
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(removeOnDismiss);
        builder.setSmallIcon(R.drawable.ic_running_notification);

        builder.setContentTitle(title);
        builder.setContentText(body);

        Intent launchIntent = FragmentUtils.getLaunchIntent(context);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
            launchIntent, 0);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    /**
     * Prefers a stored ID; since NotificationPrefs.getStoredDeviceId returns null, the derived ID
     * is used. That ID is a name-based UUID of ANDROID_ID followed by the package name, so the
     * same inputs give the same ID on every call. A null ANDROID_ID is joined as the text null.
     */
    @Override
    public String getDeviceId(Context context) {
        String id = NotificationPrefs.getStoredDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = UUID.nameUUIDFromBytes((Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                    context.getPackageName()).getBytes()).toString();
        }
        return id;
    }

    @Override
    public Intent getJustificationIntent(Context context) {
        // Delegates to the application singleton; nothing is built or cached here.
        return ZipsApp.getInstance().getJustificationIntent();
    }

    @Override
    public String getSupportedCertificates() {
        // Delegates to the CertificateConfig singleton, so this class holds no certificate state.
        return CertificateConfig.getInstance().getSupportedCertificates();
    }

    /**
     * Create notification for the given threat
     *
     * @param context application context
     * @param th      threat event
     * @return notification object
     */
    Notification createPhishingNotification(@NonNull Context context, @NonNull Threat th) {
        String title = th.getHumanThreatName();
        String message = th.getAlertText(false).toString();

        // Request code 56 keeps this tap intent apart from the code-0 launch intents built
        // elsewhere in this class, even when the launch intents match.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 56,
                FragmentUtils.getLaunchIntent(context), 0);

        NotificationCompat.Builder builder = getThreatBuilder(context);
        builder.setColor(context.getResources().getColor(R.color.notification_background_color));
        builder.setContentIntent(contentIntent);

        builder.setSmallIcon(R.drawable.ic_warning_notification);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);

        // Enables expanded view of the Notification Drawer item
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        builder.setContentInfo(title);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        builder.setDefaults(2);

        // Critical threats are made ongoing while auto-cancel stays on, so the user cannot swipe
        // them away but a tap still removes them.
        if (th.getThreatSeverity() == ThreatSeverity.CRITICAL) {
            builder.setOngoing(true);
        }

        builder.setAutoCancel(true);

        // The cast requires th to be the database model Threat; any other implementation throws
        // ClassCastException here.
        com.prinevia.zdetection.db.model.Threat threat = (com.prinevia.zdetection.db.model.Threat) th;
        String url = threat.getUrl();

        String logMessage = "createZipsThreatNotification: url=" + url;
        // With a null or empty URL no buttons are added and the small icon stays the warning icon.
        // With a URL, the chained setSmallIcon below switches it to the running icon.
        if (!TextUtils.isEmpty(url)) {

            if (threat.allowContinueWhitelist()) {
                // setPackage limits the broadcast to this app's receivers; the allowlist button
                // appears only when the threat permits continuing.
                Intent whitelist = new Intent("com.prinevia.phishing_alert.allowlist");
                whitelist.setPackage(context.getPackageName());
                whitelist.putExtra("URL", url);
                whitelist.putExtra("UUID", th.getThreatUUID());

                // Both buttons use code 2876 with FLAG_CANCEL_CURRENT. Their actions differ, so
                // they do not cancel each other, but building another phishing notification
                // cancels the earlier one's PendingIntent for the same action.
                PendingIntent pendingIntentWhitelist = PendingIntent.getBroadcast(ZipsApp.getInstance(),
                        2876, whitelist, PendingIntent.FLAG_CANCEL_CURRENT);

                builder.addAction(R.drawable.ic_running_notification,
                        context.getString(R.string.site_insight_whitelist),
                        pendingIntentWhitelist);
            }

            Intent allow = new Intent("com.prinevia.phishing_alert.ok");
            allow.setPackage(context.getPackageName());
            allow.putExtra("UUID", th.getThreatUUID());

            PendingIntent pendingIntentWhitelist = PendingIntent.getBroadcast(ZipsApp.getInstance(),
                    2876, allow, PendingIntent.FLAG_CANCEL_CURRENT);

            builder.addAction(R.drawable.ic_running_notification,
                    context.getString(R.string.ok),
                    pendingIntentWhitelist).setSmallIcon(R.drawable.ic_running_notification);
        }

        return builder.build();
    }

    /**
     * Decides in a fixed order and stops at the first rule that applies. A non-null stored flag
     * wins, but NotificationPrefs returns null, so that step falls through. Next, either of the
     * first two manager checks can block. Then ZDetectionInternal.hasConfigToAutoLogin can allow,
     * then the third manager check can block. Last, a non-empty BUILT_IN tier label allows.
     * Because the config check comes before the third manager check, that manager cannot block
     * when the config is present.
     */
    @Override
    public boolean shouldAttemptAutoLogin() {
        Boolean stored_value = NotificationPrefs.getStoredAutoLoginFlag();
        if (stored_value != null) {
            return stored_value;
        }

        // A null manager counts as not blocking.
        if (ZipsApp.getInstance().getBlackberryManager() != null &&
                ZipsApp.getInstance().getBlackberryManager().blocksAutoLogin()) {
            return false;
        }

        if (ZipsApp.getInstance().getSubscriptionManager() != null &&
                ZipsApp.getInstance().getSubscriptionManager().blocksAutoLogin()) {
            return false;
        }

        if (ZDetectionInternal.hasConfigToAutoLogin(ZipsApp.getInstance().getApplicationContext())) {
            return true;
        }

        if (ZipsApp.getInstance().getIntuneManager() != null &&
                ZipsApp.getInstance().getIntuneManager().blocksAutoLogin()) {
            return false;
        }
        // For example, with no stored flag, no blocking manager and no config, an empty label
        // returns false and any non-empty label returns true.
        return TierLabeler.getInstance().label(TierLabeler.LicenseTier.BUILT_IN).length() > 0;
    }

}
