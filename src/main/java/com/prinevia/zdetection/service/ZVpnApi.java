/*
 * Connects an Android VpnService to a native packet engine. A worker thread passes the tunnel file
 * descriptor and an initial JSON command list to native code, and later changes go through
 * runApiCommandbyJNI as JSON commands. Turning phishing, sinkhole or tunnel-unsecure-traffic on or
 * off changes static flags in ZVpnService, then either reloads the settings on a thread pool or
 * stops the VPN once no feature is left on. The static zwallThreadState, shared by every instance,
 * records whether native code has answered a command with success. onCreate must run before the
 * reload, notify and check methods, because it creates the pool and the handler they use.
 */
package com.prinevia.zdetection.service;

import static com.prinevia.zdetection.service.ZVpnService.isNetworkSinkholeEnabled;
import static com.prinevia.zdetection.service.ZVpnService.isTunnelUnsecureTrafficEnabled;
import static com.prinevia.zdetection.service.ZVpnService.isVpnFeatureEnabled;
import static com.prinevia.zdetection.service.ZVpnService.setVpnFeatureEnabled;
import static com.prinevia.zdetection.service.ZVpnService.sinkholeOriginalThreatUUID;
import static com.prinevia.zdetection.service.ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID;
import static com.prinevia.zdetection.utils.ZipsStatistics.getBooleanStat;
import static com.prinevia.zdetection.utils.ZipsStatistics.getStat;
import static com.prinevia.zdetection.utils.ZipsStatistics.incStat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinevia.ListenerRegistration;
import com.prinevia.zdetection.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZThreatReporter;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.NetworkCallback;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;
import com.prinevia.zlog.ZLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVpnApi {

  public static final String TAG = "ZVpnApi";
  /**
   * Created with four threads in onCreate and null before that. reloadVPNSettings does nothing
   * while it is null, but runPhishingContentFilterCheck submits to it directly.
   */
  public ExecutorService fixedThreadPool;
  @NonNull public final VpnService vpnService;
  /**
   * Built in onCreate with the no-argument constructor, so it posts to the Looper of the thread
   * that called onCreate. notifyWhitelisted and notifyBlacklisted post their work here.
   */
  public Handler handler;
  /**
   * Set by setVpnInterface and closed by stopVpn; hasVpnInterface only tests it for null.
   */
  public ParcelFileDescriptor vpnInterface = null;
  /**
   * STARTING is set just before a new ZwallThread starts. RUNNING is set the first time a command
   * returns success. STOPPED is set after a shutdown command is sent.
   */
  public enum ZwallThreadState {STOPPED, RUNNING, STARTING}

  /**
   * Static, so every ZVpnApi instance shares it. It starts as null, and null is not STOPPED, so
   * the first onDestroy or setVpnInterface still sends a shutdown command.
   */
  public static ZwallThreadState zwallThreadState;

  /**
   * Holds both ticket ids from notifyBlacklisted and URLs from notifyPhishingContentFilter in one
   * set. Nothing in this class clears it, so entries last as long as the instance.
   */
  public Set<String> alreadyNotified = new HashSet<>();
  /**
   * Keys are the URL plus "#" plus the visited flag, so one URL can be reported once as opened and
   * once as visited.
   */
  public Set<String> alreadyReported = new HashSet<>();

  /**
   * Read only when a ZwallThread passes it to sendFDbyJNI, so a change takes effect only on the
   * next setVpnInterface.
   */
  public boolean vpnUseSendPacketAPI = false;

  public void setVpnUseSendPacketAPI(boolean vpnUseSendPacketAPI) {
    this.vpnUseSendPacketAPI = vpnUseSendPacketAPI;
  }

  /**
   * Tracks only whether the bind has connected. onCreate skips binding when it is already true.
   */
  public static class VpnServiceConnection implements ServiceConnection {
    public boolean connected = false;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      debug("onServiceConnected()");
      this.connected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      debug("onServiceDisconnected()");
      this.connected = false;
    }

  }

  public final VpnServiceConnection vpnConnection = new VpnServiceConnection();

  public ZVpnApi(@NonNull VpnService vpnService) {
    this.vpnService = vpnService;
  }

  public ListenerRegistration phishingRegistration;

  /**
   * Registered in onCreate and removed in onDestroy. Both callbacks pass true, so a network change
   * never stops the VPN through this path.
   */
  public final NetworkCallback callback = new NetworkCallback() {
    @Override
    public void onConnect(final String ssid, final boolean changed) {
      debug("onConnect():" + ssid);
      // A Wi-Fi change is only told to the native side; the VPN keeps running.
      notifyVpnWifiChangeIfRunning(true);
    }

    @Override
    public void onDisconnect(final String connectedSsid) {
      debug("onDisconnect():" + connectedSsid);
      notifyVpnWifiChangeIfRunning(true);
    }
  };

  @SuppressLint("PrivateApi")
  public void onCreate() {
    // A failed bind is caught below, so the rest of the startup still runs and connected stays
    // false.
    if (!vpnConnection.connected) {
      try {
        Intent intent = new Intent(vpnService.getApplicationContext(), ZVpnService.class);
        vpnService.bindService(intent, vpnConnection, Context.BIND_WAIVE_PRIORITY);
      } catch (RuntimeException e) {
        debug("\tException: " + e);
      }
    }
    // The pool and the handler must exist before any reload or notify call, because those calls
    // queue work on them.
    fixedThreadPool = Executors.newFixedThreadPool(4);
    ZVpnService.setIsRunning(true,this);
    handler = new Handler();
    ZDetectionInternal.onVpnStarted();
    ZDetectionInternal.addNetworkCallback(callback);

    IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
    vpnService.registerReceiver(mLangReceiver, filter);

    // Read only once per onCreate. It picks the reply topic here and later makes
    // notifyPhishingContentFilter and reportPhishingContentFilter return early, so a later change
    // of the setting is not seen until the next onCreate.
    contentFilterEnabled = VpnUtil.isContentFilterEnabled();

    final String topic = contentFilterEnabled ? "com.prinevia.zcontent.reply" : "com.prinevia.zphish.reply";

    phishingRegistration = ZDeviceEvents.getInstance().listen(topic, new DeviceEventListener() {
      @Override
      public void onEvent(String eventName, String body, ZDeviceEventsCallback callback)
          throws JSONException {

        // getString throws JSONException when sessionkey or url is missing, and that exception
        // leaves onEvent without any result reaching native code.
        JSONObject reply = new JSONObject(body);
        String sessionKey = reply.getString("sessionkey");
        String url = reply.getString("url");

        // These defaults mean an error reply is passed on as CLEAN with an empty threat, so no
        // alert text is built for it.
        String state = "CLEAN";
        JSONObject threat = new JSONObject();

        if (reply.has("error")) {
          debug("zphish error: " + reply.getString("error"));
          // notifyPhishingContentFilterCheckComplete will check for threat["legacyThreatId"]
          notifyPhishingContentFilterCheckComplete(sessionKey, url, state, threat);
        } else {
          // Example: with the content filter on, a reply whose action is BLOCK and that has
          // tapped_threat gives state BLOCK and the nested object as the threat; without
          // tapped_threat, the whole reply becomes the threat. In phishing mode, phishing true
          // gives PHISHING, which the next call treats as neither ALERT nor BLOCK, so msg and
          // title stay empty.
          if (contentFilterEnabled) {
            state = reply.getString("action");
            if (reply.has("tapped_threat")) {
              threat = reply.getJSONObject("tapped_threat");
            } else {
              threat = reply;
            }
          } else {
            boolean phishing = reply.getBoolean("phishing");
            state = phishing ? "PHISHING" : "CLEAN";
          }
          // notifyPhishingContentFilterCheckComplete will check for threat["legacyThreatId"]
          notifyPhishingContentFilterCheckComplete(sessionKey, url, state, threat);
        }
      }
    });

    // send communication event about state of current service
    ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.started");
  }

  /**
   * Unbinding, unregistering the receiver and removing the callback are each wrapped separately,
   * so one failure does not skip the later steps.
   */
  public void onDestroy() {
    try {
      vpnService.unbindService(vpnConnection);
    } catch (Exception e) {
      // unregistered will be thrown - just ignore
    }
    // send communication event about state of current service
    ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.stopped");
    if (phishingRegistration != null) {
      ZDeviceEvents.getInstance().unlisten(phishingRegistration);
    }
    // The shutdown goes through runApiCommandbyJNI. Unless the state is already RUNNING, that call
    // can retry for about two seconds before returning.
    if (zwallThreadState != ZwallThreadState.STOPPED) {
      try {
        JSONObject shutdownJSON = ZVpnSettings.shutdownCommand();
        runApiCommandbyJNI(shutdownJSON.toString());
        zwallThreadState = ZwallThreadState.STOPPED;
      } catch (JSONException e) {
        // ignore
      }
    }
    ZVpnService.setIsRunning(false,null);
    ZDetectionInternal.onVpnStopped();

    // The pool finishes tasks already queued but refuses new ones. reloadVPNSettings must not be
    // called after this, because the pool is not null and submit would be rejected.
    fixedThreadPool.shutdown();
    try {
      vpnService.unregisterReceiver(mLangReceiver);
    } catch (Exception e) {
      // ignore
    }

    try {
      ZDetectionInternal.removeNetworkCallback(callback);
    } catch (Exception e) {
      // ignore
    }
  }

  public void deviceLog(String msg) {
    ZDetectionInternal.logEvent(ZLogLevel.DEBUG, msg);
  }
  /**
   * VpnService.protect keeps this socket's traffic outside the tunnel. It returns false when that
   * fails.
   */
  public boolean protect(int socket) {
    return vpnService.protect(socket);
  }

  /**
   * Reloads only when the flag actually changes, so repeated calls queue no extra work. The reload
   * itself may stop the VPN if no feature is left on.
   */
  public void disablePhishing() {
    if (isVpnFeatureEnabled()) {
      setVpnFeatureEnabled(false);
      reloadVPNSettings(false);
    }
  }

  public void enablePhishing() {
    if (!isVpnFeatureEnabled()) {
      setVpnFeatureEnabled(true);
      reloadVPNSettings(false);
    }
  }

  /**
   * The UUID and flag are cleared first so that hasFeatureEnabled sees the new state. The VPN is
   * stopped directly only when the sinkhole started it and nothing else is on. Otherwise the
   * reload decides, and it also stops the VPN when no feature and no ZPROTECT config is enabled.
   */
  public void disableNetworkSinkhole() {
    sinkholeOriginalThreatUUID = null;
    isNetworkSinkholeEnabled = false;
    if ((!hasFeatureEnabled()) && ZVpnService.WasStartedBySinkhole) {
      stopVpn();
    } else {
      reloadVPNSettings(false);
    }
  }

  /**
   * Always reloads and overwrites the stored UUID, even if the sinkhole was already on.
   */
  public void enableNetworkSinkhole(@NonNull String threatUUID) {
    debug("enableNetworkSinkhole: " + threatUUID);
    sinkholeOriginalThreatUUID = threatUUID;
    isNetworkSinkholeEnabled = true;
    reloadVPNSettings(false);
  }


  /**
   * Follows the same stop-or-reload rule as disableNetworkSinkhole, keyed on the
   * tunnel-unsecure-traffic start flag.
   */
  public void disableTunnelUnsecureTraffic() {
    tunnelUnsecureTrafficOriginalThreatUUID = null;
    isTunnelUnsecureTrafficEnabled = false;
    if ((!hasFeatureEnabled()) && ZVpnService.WasStartedByTunnelUnsecureTrafficAction) {
      stopVpn();
    } else {
      reloadVPNSettings(false);
    }
  }

  /**
   * A null or empty threatUUID keeps the UUID already stored, unlike enableNetworkSinkhole, which
   * always overwrites it.
   */
  @SuppressLint("VisibleForTests")
  public void enableTunnelUnsecureTraffic(@Nullable String threatUUID) {
    if (!TextUtils.isEmpty(threatUUID)) {
      tunnelUnsecureTrafficOriginalThreatUUID = threatUUID;
    }
    isTunnelUnsecureTrafficEnabled = true;
    reloadVPNSettings(false);
  }

  /**
   * A null descriptor is only recorded and leaves any running ZwallThread alone. A non-null one
   * shuts down the previous thread, waits briefly for it, and then starts a new thread on the new
   * descriptor.
   */
  public void setVpnInterface(ParcelFileDescriptor vpnInterface) {
    debug("setVpnInterface(): " + vpnInterface + " for api: " + this);
    this.vpnInterface = vpnInterface;
    if (vpnInterface != null) {
      if (zwallThread != null) {
        try {
          int count = 0;
          String out;
          if ( zwallThreadState != ZwallThreadState.STOPPED) {
            JSONObject shutdownJSON = ZVpnSettings.shutdownCommand();
            out = runApiCommandbyJNI(shutdownJSON.toString());
            zwallThreadState = ZwallThreadState.STOPPED;
          } else {
            out = "STOPPED";
          }
          // The pre-increment allows at most four one-second sleeps, for count 1 through 4. After
          // that the old thread reference is dropped whether or not the thread has ended.
          while (zwallThread.isAlive() && ++count < 5) {
            Thread.sleep(1000);
          }
          zwallThread = null;
          debug(out + ", count=" + count);
        } catch (JSONException e) {
            // ignore
        } catch (InterruptedException e) {
            // ignore
        }
      }
      this.vpnInterface = vpnInterface;
      // Only the integer fd is passed on. The ParcelFileDescriptor stays in vpnInterface and is
      // closed by stopVpn.
      zwallThread = new ZwallThread(vpnInterface.getFd());
      debug("\tStarting new Thread_ " + zwallThread);
      // STARTING makes runApiCommandbyJNI retry each command until native code first answers with
      // success.
      zwallThreadState = ZwallThreadState.STARTING;
      zwallThread.start();
    }
  }

  /**
   * Alert text and title are built only when the state contains ALERT or BLOCK and the threat has
   * legacyThreatId. An ALERT with an empty JSONObject therefore sends empty msg and title. Any
   * exception, including one from Threat.create, is swallowed, and then no result command is sent
   * at all.
   */
  final void notifyPhishingContentFilterCheckComplete(final String sessionKey, final String url, final String state, final JSONObject threat) {
    debug("remote zphish check on " + url + " with key " + sessionKey + " complete. action: " + state);

    String msg = "";
    String title = "";

    try {
      if ((state.contains("ALERT") || state.contains("BLOCK"))
          && threat.has("legacyThreatId")) {
        Threat ticket = Threat.create(threat);
        msg = ticket.getAlertText(true).toString();
        title = ticket.getHumanThreatName();
      }

      JSONObject zphishJson = new JSONObject();
      zphishJson.put("Type", ZVpnSettings.VpnCommand.PHISHING_CHECK_RESULT.code);
      zphishJson.put("SessionKey", sessionKey);
      zphishJson.put("Url", url);
      zphishJson.put("action", state);
      zphishJson.put("msg", msg);
      zphishJson.put("title", title);
      zphishJson.put("tapped_threat", threat);

      String out = runApiCommandbyJNI(zphishJson.toString());
      debug("jni result: " + out);
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * ZwallThread's run method ends once this call returns.
   */
  public native void sendFDbyJNI(int fd, String filesDir, String settings, boolean sendPacketAPI);
  private native boolean sendPacketNative(byte packet[], int length, int packetType);
  /**
   * Synchronized, so concurrent callers on one instance enter sendPacketNative one at a time.
   */
  synchronized public boolean sendPacket(byte[] data, int len, int packetType) {
    return sendPacketNative(data, len, packetType);
  }
  /**
   * Both intercept pages are rewritten into the files directory before the descriptor is handed
   * over. The commands are created with allAllowedURLs false. Any exception is only logged, and
   * the thread then ends.
   */
  public class ZwallThread extends Thread {
    public final int fileDescriptor;
    public ZwallThread(int fd) {
      super();
      fileDescriptor = fd;
      debug("new ZwallThread");
    }
    @Override
    public void run() {
      debug("--> ZwallThread:run()");
      debug("\tSending the FD: " + fileDescriptor);
      try {
        generatePhishingHtml("zwall/phishing_intercept.html",
            new File(vpnService.getFilesDir(), "phishing_intercept.html").getAbsolutePath());
        generateContentFilterHtml("zwall/content_intercept.html",
            new File(vpnService.getFilesDir(), "content_intercept.html").getAbsolutePath());
        sendFDbyJNI(fileDescriptor, vpnService.getFilesDir().getAbsolutePath(),
            new ZVpnSettings(ZDetectionInternal.getAppContext(), true).
                createCommands(isNetworkSinkholeEnabled, isTunnelUnsecureTrafficEnabled,
                    getBooleanStat("STAT_PHISHING_FEATURE_ENABLED", false),
                    getBooleanStat("STAT_CONTENT_FILTER_ENABLED", false), false).toString(), vpnUseSendPacketAPI);
        debug("\tZWall Send returned. Connected: " + vpnConnection.connected);
      } catch (JSONException e) {
        debug("ZVpnApi Error creating json commands" + e);
      } catch (Exception e) {
        debug("Exception: " + e);
      }
      debug("<-- ZwallThread:run()");
    }
  }

  /**
   * Static like zwallThreadState, so one thread reference is shared by every instance.
   */
  public static ZwallThread zwallThread;

  public boolean hasVpnInterface() {
    return this.vpnInterface != null;
  }

  /**
   * The work runs on the pool. The clear command is sent first, then each command from
   * createCommands in array order. A JSONException stops the rest of the list, but the started
   * event is still submitted. If the pool is null, nothing happens at all.
   */
  public void reloadVPNSettings(final boolean allAllowedURLs) {
    Runnable reloadSettingsRunnable = new Runnable() {
      @Override
      public void run() {
        if (hasFeatureEnabled() || getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
          debug("\tSending current feature states to the native.. ");
          generatePhishingHtml("zwall/phishing_intercept.html",
              new File(vpnService.getFilesDir(), "phishing_intercept.html").getAbsolutePath());
          generateContentFilterHtml("zwall/content_intercept.html",
              new File(vpnService.getFilesDir(), "content_intercept.html").getAbsolutePath());
          try {
            debug("Reloading VPN Settings");
            ZVpnSettings zVpnSettings = new ZVpnSettings(ZVpnApi.this.vpnService.getApplicationContext(),
                true);
            String clearCmd = ZVpnSettings.clearListsCommand().toString();
            debug("Sending clear command to device", "command", clearCmd);
            debug("Command clear result", "result", runApiCommandbyJNI(clearCmd));
            JSONArray json = zVpnSettings.createCommands(isNetworkSinkholeEnabled, isTunnelUnsecureTrafficEnabled,
                getBooleanStat("STAT_PHISHING_FEATURE_ENABLED", false),
                getBooleanStat("STAT_CONTENT_FILTER_ENABLED", false), allAllowedURLs);
            for (int i = 0; i < json.length(); i++) {
              String nxtCmd = json.getJSONObject(i).toString();
              debug("Sending command to device", "command", nxtCmd);
              debug("Command result", "result", runApiCommandbyJNI(nxtCmd));
            }
          } catch (JSONException e) {
            // ignore
          }
          debug("Settings reloaded - sending event that the vpn stated to reload the rules too.");
          ZDeviceEvents.getInstance().submit("com.prinevia.zvpn.started");
        } else {
          // Covers the case where no feature flag and no ZPROTECT config stat is enabled.
          debug("\tNo features of the VPN are enabled. We can stop it. ");
          ZVpnService.stopVpnIfRunning(ZVpnApi.this.vpnService.getApplicationContext());
        }
      }
    };

    if (fixedThreadPool != null) {
      fixedThreadPool.submit(reloadSettingsRunnable);
    }
  }

  public void notifyVpnWifiChangeIfRunning(boolean disconnected) {
    try {
      // WIFI_CHANGE is sent whatever the thread state is, so it goes through the same retry loop
      // as any other command.
      JSONObject wifiJson = new JSONObject();
      wifiJson.put("Type", ZVpnSettings.VpnCommand.WIFI_CHANGE.code);
      String out = runApiCommandbyJNI(wifiJson.toString());
      debug("jni result: " + out);
    } catch (Exception e) {
      // ignore
    }

    // When false, the VPN stops after the change is sent to the native side.
    if (!disconnected) {
      stopVpn();
    }
  }

  /**
   * The stored set is copied before it is changed, because SharedPreferences requires that the set
   * returned by getStringSet is not modified. A value starting with http, which includes https, is
   * reduced to its host; anything else, such as a bare host name, is stored as given. URI.create
   * throws on a malformed URL. The reload is posted to the handler, and from there it moves to the
   * pool.
   */
  public void notifyWhitelisted(String url) {
    debug("notifyWhitelisted(): " + url);
    SharedPreferences sp = vpnService.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
    Set<String> whiteList = sp.getStringSet("whitelist", new HashSet<String>());
    Set<String> newWhitelist = new HashSet<>(whiteList);
    if (url.startsWith("http")) {
      newWhitelist.add(URI.create(url).getHost());
    } else {
      newWhitelist.add(url);
    }
    sp.edit().putStringSet("whitelist", newWhitelist).apply();
    handler.post(new Runnable() {
      @Override
      public void run() {
        ZVpnApi.this.reloadVPNSettings(false);
      }
    });
  }

    /**
     * Sends its result at once without asking any service: ALERT when notify is true and CLEAN
     * otherwise, both with an empty threat, so no alert text is built.
     */
    private class PhishingLookupTask implements Runnable {

        private final boolean notify;
        private final String url;
        private final String sessionKey;
        private final ZVpnApi api;

        PhishingLookupTask(ZVpnApi api, boolean notify, String url, String sessionKey) {
            this.api = api;
            this.notify = notify;
            this.url = url;
            this.sessionKey = sessionKey;
        }
        @Override
        public void run() {
              try {
                if (notify) {
                api.notifyPhishingContentFilterCheckComplete(sessionKey, url, "ALERT", new JSONObject());
              } else {
                String state = "CLEAN";
                api.notifyPhishingContentFilterCheckComplete(sessionKey, url, state, new JSONObject());
              }
            } catch (Exception e) {
                  // ignore
          }
        }
    }

    @Keep
  @SuppressWarnings("unused")
  public void notifyBlacklisted(final String ticketId) {
      // This check comes before deduplication, so suppressed ids are never recorded and would
      // still be shown if the stat is later turned off.
      if (getBooleanStat("STAT_ZPROTECT_DISABLE_SINKHOLE_NOTIFICATIONS", false)){
          return;
      }
    debug("notifyBlacklisted(): " + ticketId );
    if (alreadyNotified.contains(ticketId)) {
      // already notified
      return;
    }
    alreadyNotified.add(ticketId);
    handler.post(new Runnable() {
      @Override
      public void run() {
        String message;
        // A null id or the literal "default" shows the generic message. A null id is also stored
        // in the HashSet, so it is shown only once.
        if (ticketId != null && !ticketId.equals("default")) {
          message = vpnService.getString(R.string.sinkhole_blocked_message, ticketId);
        } else {
          message = vpnService.getString(R.string.sinkhole_blocked_default_message);
        }
        Toast.makeText(vpnService, message, Toast.LENGTH_LONG).show();
      }
    });
  }


  @Keep
  @SuppressWarnings("unused")
  public void notifyPhishingContentFilter(final String sessionKey, final String url, final String threatInfo,
                                          final boolean allowContinue) {
    debug("notifyPhishingContentFilter(): " + url + " allowContinue:" + allowContinue + " filter known urls: "
        + ZDetectionInternal.filterKnownUrls);
    // The notification is repeated for a known URL unless filterKnownUrls is set. allowContinue is
    // only logged.
    if (contentFilterEnabled) {
      return;
    }
    if (alreadyNotified.contains(url)) {
      if (ZDetectionInternal.filterKnownUrls) {
        return;
      }
    } else {
      alreadyNotified.add(url);
    }
    handler.post(new Runnable() {
      @Override
      public void run() {
        ZDetectionInternal.notifyPhishingAlert(url, threatInfo);
      }
    });
  }

  /**
   * After a locale change the reload rewrites the intercept pages with strings in the new
   * language, but only when a feature or the ZPROTECT config is enabled.
   */
  public BroadcastReceiver mLangReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      ZVpnApi.this.reloadVPNSettings(false);
    }
  };

  public void notifyAllowedUrl(String url, boolean permanent) {
    debug("notifyAllowedUrl(): " + url );
      JSONObject allowUrlCommand = new JSONObject();
    try {
      // The allowed URL travels as a RELOAD_CONFIG command, and the permanent flag is passed
      // through unchanged.
      allowUrlCommand.put("Type", ZVpnSettings.VpnCommand.RELOAD_CONFIG.code);
      allowUrlCommand.put("allow_url", url);
      allowUrlCommand.put("action", "action");
      allowUrlCommand.put("permanent", permanent);
      String out = runApiCommandbyJNI(allowUrlCommand.toString());
      debug("jni result: " + out);
    } catch (JSONException e) {
      // ignore
    }
  }

  @Keep
  @SuppressWarnings("unused")
  public void runPhishingContentFilterCheck(final String sessionKey, final String url) {
    // Reads the current setting rather than the contentFilterEnabled value cached in onCreate.
    final boolean notify = VpnUtil.isContentFilterEnabled();
    final ZipsStatistics zipsStatistics = ZipsStatistics.getInstance(vpnService.getApplicationContext());
    // When neither malicious-website statistic is being collected, the answer is CLEAN without a
    // lookup. Both paths answer on the pool, never on the calling thread.
    if (!zipsStatistics.getCollectStat(ThreatType.MALICIOUS_WEBSITE)
        && !zipsStatistics.getCollectStat(ThreatType.MALICIOUS_WEBSITE_OPENED)) {
        fixedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                     notifyPhishingContentFilterCheckComplete(sessionKey, url, "CLEAN", new JSONObject());
                } catch (Exception e) {
                    // ignore
                }
            }
        });
        return;
    }
        debug("zphish check on " + url + " with key " + sessionKey);
        fixedThreadPool.submit(new PhishingLookupTask(this, notify, url, sessionKey));
    }


  public void onRevoke() {
    ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "VPN Revoked");
    stopVpn();
  }

  /**
   * Marks the service not running, closes the tunnel and stops the service. The native shutdown
   * command and the state reset happen in onDestroy, not here.
   */
  public void stopVpn() {
    ZVpnService.setIsRunning(false, null);
    ZDetectionInternal.onVpnStopped();
    try {
      if (vpnInterface != null) {
        vpnInterface.close();
      }
    } catch (Exception e) {
      debug("ZVpnApi Error stopping zVPN: " + e);
    }
    vpnService.stopSelf();
  }

  /**
   * The ZPROTECT config stat is not counted here; reloadVPNSettings checks it separately.
   */
  private boolean hasFeatureEnabled() {
    debug("hasFeatureEnabled: P:" + isVpnFeatureEnabled() + " N:" + isNetworkSinkholeEnabled  + " T:" + isTunnelUnsecureTrafficEnabled);
    return isVpnFeatureEnabled() || isNetworkSinkholeEnabled || isTunnelUnsecureTrafficEnabled;
  }

  public static void info(String msg, Object... args) {
    ZLog.i("ZVpnApi: " + msg, args);
  }

  // Debug output of this class is discarded.
  private static void debug(String msg, Object... args) {
  }

  public boolean contentFilterEnabled;

  /**
   * When ZPROTECT config is enabled and a non-empty custom page is stored, that page is written
   * and the method returns. If the write fails, it falls back to the asset template. The template
   * is read fully into memory, and each placeholder is replaced in turn. The String constructor
   * and getBytes use the platform default charset.
   */
  private void generatePhishingHtml(String targetHtml, String outputHtml) {

    if (getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
      String htmlPageContent = getStat("STAT_ZPROTECT_BLOCKED_HTML_PAGE");
      if (htmlPageContent != null && htmlPageContent.length()>0){
        try(OutputStream out = new BufferedOutputStream(new FileOutputStream(outputHtml))) {
          out.write(htmlPageContent.getBytes());
          return;
        }
        catch(Exception e){
          // ignore
        }
      }
    }

    try (InputStream in = vpnService.getAssets().open(targetHtml);
         OutputStream out = new BufferedOutputStream(
             new FileOutputStream(outputHtml))) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count;
      while ((count = in.read(buffer, 0, buffer.length)) != -1) {
        output.write(buffer, 0, count);
      }

      String str = new String(output.toByteArray());
      str = str.replace("#title#", vpnService.getString(R.string.phishing_page_title));
      str = str.replace("#body#", vpnService.getString(R.string.phishing_page_body));
      str = str.replace("#button.back#", vpnService.getString(R.string.intercept_button_back));
      str = str.replace("#button.continue#", vpnService.getString(R.string.intercept_button_continue));
      str = str.replace("#checkbox#", vpnService.getString(R.string.intercept_checkbox));
      str = str.replace("#img.shield#", vpnService.getString(R.string.intercept_img_shield));
      str = str.replace("#img.brandLogo#", vpnService.getString(R.string.brand_logo_prefix) + vpnService.getString(R.string.brand_logo));
      str = str.replace("#brand.logo.div.background.color#", vpnService.getString(R.string.brand_logo_background_color));

      out.write(str.getBytes());
    } catch (IOException e) {
      // ignore
    }
  }

  /**
   * Unlike the phishing page, there is no custom-page override, and there are no title or body
   * placeholders.
   */
  private void generateContentFilterHtml(String targetHtml, String outputHtml) {
    try (InputStream in = vpnService.getAssets().open(targetHtml);
         OutputStream out = new BufferedOutputStream(
             new FileOutputStream(outputHtml))) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count;
      while ((count = in.read(buffer, 0, buffer.length)) != -1) {
        output.write(buffer, 0, count);
      }
      String str = new String(output.toByteArray());
      str = str.replace("#button.back#", vpnService.getString(R.string.intercept_button_back));
      str = str.replace("#button.continue#", vpnService.getString(R.string.intercept_button_continue));
      str = str.replace("#checkbox#", vpnService.getString(R.string.intercept_checkbox));
      str = str.replace("#img.shield#", vpnService.getString(R.string.intercept_img_shield));
      str = str.replace("#img.brandLogo#", vpnService.getString(R.string.brand_logo_prefix) + vpnService.getString(R.string.brand_logo));
      str = str.replace("#brand.logo.div.background.color#", vpnService.getString(R.string.brand_logo_background_color));
      out.write(str.getBytes());
    } catch (IOException e) {
      // ignore
    }
  }

  /**
   * Example: step 0 counts under STAT_PHISHING_STATS_URLS, and step 3 under
   * STAT_PHISHING_STATS_STEP_3. Each call adds exactly one.
   */
  @SuppressWarnings("unused")
  @Keep
  public void increasePhishingStat(String hostname, int step) {
    String record = step == 0 ? "STAT_PHISHING_STATS_URLS" : "STAT_PHISHING_STATS_STEP_" + step;
    incStat(record, 1L);
    ZDetectionInternal.getDebugLogger().logPhishingStep(hostname, step, null);
  }

  /**
   * Example: the entry b.c matches host b.c and a.b.c but not ab.c, because the suffix test needs
   * the leading dot. A URL with no host is never allowed, and URI.create throws on a malformed
   * URL.
   */
  public boolean isAllowedUrl(String url) {
    boolean res = false;
    URI uri = URI.create(url);
    SharedPreferences sp = vpnService.getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
    Set<String> whiteList = sp.getStringSet("whitelist", new HashSet<String>());
    for(String v: whiteList) {
      // An entry allows its host and the host's subdomains.
      if (uri.getHost() != null && (uri.getHost().equals(v) || uri.getHost().endsWith("." + v))) {
        res = true;
        break;
      }
    }
    debug("isAllowedUrl(): " + url + " contains: " + uri.getHost() + ", res: " + res);
    return res;
  }

/**
 * Any failure, including null or non-JSON output from native code, returns an empty object instead
 * of throwing.
 */
public JSONObject getStats() {
   try {
            JSONObject JsonCommand = new JSONObject();
            JsonCommand.put("Type", ZVpnSettings.VpnCommand.GET_STATS.code);
            String out = runApiCommandbyJNI(JsonCommand.toString());
            debug("jni result: " + out);
            return new JSONObject(out);
   }
  catch (Exception e) {
            // ignore
  }
  return new JSONObject();
}

  /**
   * Makes at most 40 attempts, sleeping 50 ms after each failed one, so about two seconds in all.
   * Once the state is RUNNING, every call returns after a single attempt whatever the output is.
   * The first output containing "success":true switches the state to RUNNING. If every attempt
   * fails, the last output is returned, and it may be null.
   */
  public String runApiCommandbyJNI(String commandJson) {
    int count = 0;
    String out = null;
    while (count++ < 40) {
      out = runApiCommandbyJNINative(commandJson);
      if (zwallThreadState == ZwallThreadState.RUNNING) {
        break;
      } else if ((out != null && out.contains("\"success\":true"))) {
        zwallThreadState = ZwallThreadState.RUNNING;
        break;
      } else {
        try {
          Thread.sleep(50);
        } catch (InterruptedException e) {
          // ignore
        }
        debug("runApiCommandbyJNI: retrying command while zWallThreadIsStarting loop:" + count);
      }
    }
    return out;
  }
  private native String runApiCommandbyJNINative(String commandJson);

  @Keep
  @SuppressWarnings("unused")
  public void reportPhishingContentFilter(final String sessionKey, final String url, final String threatInfo,
                                          final String visitedRatherThanVisit) {

    debug("reportPhishingContentFilter(): " + url  + " visited:" + visitedRatherThanVisit);
    // Example: an empty visited string gives the key url + "#" and is reported as visited; any
    // non-empty value gives a separate key and is reported as opened.
    final String threatURL = url + "#" + visitedRatherThanVisit;

    if (contentFilterEnabled) {
      return;
    }
    if (alreadyReported.contains(threatURL)) {
      // already notified
      return;
    }
    alreadyReported.add(threatURL);

    if (!visitedRatherThanVisit.isEmpty()) {
      new ZThreatReporter().maliciousUrlOpened(url);
    } else {
      new ZThreatReporter().maliciousUrlVisited(url);
    }
  }


}
