/*
 * Runs an Android VpnService that builds a local tunnel interface and hands it to a ZVpnApi
 * instance, which does the traffic work. Static helpers reach the running instance by binding to
 * it, running a VpnRunnable on it and unbinding. Startup goes from enableLocalVpnAndAskPermission
 * through a permission request (or, when that is denied, a once-a-second VpnService.prepare poll)
 * into start, whose connection promotes the service to the foreground and runs the action. When
 * onCreate detects another VPN, a NetworkChangeMonitor watches it and either rebuilds the session
 * or notifies ZVpnApi once the network is ready. The static volatile flags and the _vpnApi
 * reference are process-wide state, and setIsRunning updates them.
 */
package com.prinevia.zdetection.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.OsConstants;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.prinevia.NetworkChangeMonitor;
import com.prinevia.TaskScheduler;
import com.prinevia.zdetection.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.api.v1.siteinsight.VpnNotificationCallback;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.IntentSupplier;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ZVpnService extends VpnService {

   /**
    * Static process-wide state; volatile, so a write on one thread is visible to reads on other
    * threads without locking.
    */
   public static volatile boolean WasStartedByUser;
   public static volatile boolean WasStartedByTunnelUnsecureTrafficAction;
   public static volatile String tunnelUnsecureTrafficOriginalThreatUUID;
   public static volatile boolean WasStartedBySinkhole;
   public static volatile boolean isNetworkSinkholeEnabled;
   public static volatile boolean isTunnelUnsecureTrafficEnabled;
   public static volatile String sinkholeOriginalThreatUUID;
   public static volatile boolean isVpnFeatureEnabled;
   /**
    * Flag that indicates whether the VPN service is running.
    * Used for avoid using the Binder every time.
    */
   public static volatile boolean IsRunning;
   /**
    * Set by enableLocalVpnAndAskPermission to block overlapping requests. Cleared by
    * onStartCommand, by onDestroy, or by the permission poll when it gives up.
    */
   public static boolean is_starting;
   /**
    * ZVpnApi last passed to setIsRunning; getVpnApi returns it only while IsRunning is true.
    */
   public static ZVpnApi _vpnApi;
   /**
    * Single shared poll timer; report cancels any earlier one before creating a new one, so
    * repeated denials don't stack polls.
    */
   public static Timer permissionCheckTimer;
   public final LocalBinder mBinder = new LocalBinder();
   /**
    * Per-instance engine that receives the tunnel descriptor from createSession and the service
    * lifecycle calls.
    */
   public final ZVpnApi vpnApi = new ZVpnApi(this);
   /**
    * Created in onCreate; callback and onDestroy dereference it, so it is only valid after
    * onCreate.
    */
   public NetworkChangeMonitor vpnWatcher = null;
   /**
    * True when onCreate found another active VPN. onDestroy reads it to decide whether to request
    * permission again.
    */
   public boolean isExternalVpnRunning = false;

   /**
    * Attached to vpnWatcher only when another VPN was detected; onNetworkReady is the point where
    * the local session can be rebuilt.
    */
   public final NetworkChangeMonitor.NetworkStateListener callback = new NetworkChangeMonitor.NetworkStateListener() {
      @Override
      public void onNetworkReady() {

         debug("onExternalVpnStopped");
         debug("\tRemoving listener.");

         // Detaching and stopping the monitor first keeps later monitor events from re-entering
         // this handler.
         ZVpnService.this.vpnWatcher.networkStateListener = null;
         ZVpnService.this.vpnWatcher.stopMonitoring();

         if (ZVpnService.isRunning()) {
            ZVpnService.this.isExternalVpnRunning = false;
         }

         // After a 2000 ms delay, the running state is checked again. With no tunnel descriptor, a
         // new session is built; otherwise ZVpnApi is told the network changed.
         TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
               if (ZVpnService.isRunning()) {
                  if (!ZVpnService.this.vpnApi.hasVpnInterface()) {
                     VpnService.prepare(ZVpnService.this.getApplicationContext());
                     debug("\tVpnApi does not have a FD. ");
                     createSession();
                  } else {
                     debug("\tNotify to VPN that the network changed. ");
                     ZVpnService.this.vpnApi.notifyVpnWifiChangeIfRunning(true);
                  }
               }
            }
         }, 2000);
      }

      @Override
      public void onNetworkLost() {
      }
   };
   /**
    * Ensures startForeground runs once per instance, whether it comes from onStartCommand or from
    * ZVpnConnection on Android O and later.
    */
   public boolean calledForeground = false;

   /**
    * Logs through ZLog with a "ZVpnService: " prefix and passes the format arguments along.
    */
   public static void info(String str, Object... args) {
      ZLog.i("ZVpnService: "+ str, args);
   }

   // Debug traces are disabled; messages are discarded.
   private static void debug(String str, Object... args) {
   }

   /**
    * Runs through runOnVpnService, so the URL change reaches ZVpnApi only if a service instance
    * becomes bound.
    */
   public static void allowUrl(Context currentContext, final String url, final boolean allow) {
      runOnVpnService(currentContext, new VpnRunnable() {
         @Override public void run(ZVpnService vpn) {
            vpn.vpnApi.notifyAllowedUrl(url, allow);
         }
      });
   }

   private void createSession() {
      Builder builder = new Builder();
      String mAddress = VPN_ADDRESS;
      builder.addAddress(mAddress, 32);
      String mRoute = IPv4_ROUTE;
      builder.addRoute(mRoute, 0);
      // Allows both IPv4 and IPv6 traffic.
      builder.allowFamily(OsConstants.AF_INET);
      builder.allowFamily(OsConstants.AF_INET6);
      for (String dns : getDnsEntries()) {
         if (! TextUtils.isEmpty(dns)) {
            ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "VPN DNS: " + dns);
            debug("\taddDnsServer: " + dns);
            builder.addDnsServer(dns);
         }
      }
      // MTU for the tunnel interface, in bytes.
      builder.setMtu(1600);
      try {
         String sessionName = getString(R.string.vpn_session_name);
         //create a new interface using builder.
         ParcelFileDescriptor fd = builder.setSession(sessionName).establish();
         // establish returns null when the app is not prepared for VPN use. In that case ZVpnApi
         // gets no descriptor, and later hasVpnInterface checks see that.
         if (fd != null) {
            vpnApi.setVpnInterface(fd);
         }
      } catch (Exception ex) {
         // Any failure while naming or establishing the session tears the VPN down through
         // ZVpnApi.
         stopVpn();
      }
   }

   /**
    * Handles local vpn permission request.
    *
    * @param context The android context.
    */
   public static void enableLocalVpnAndAskPermission(final Context context,
         ZVpnService.VpnRunnable runnable, Intent requestIntent) {
      // Below Android M (API 23) nothing is requested, and is_starting is left unchanged.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

      // To avoid concurrent calls (a timer keeps checking whether permission was
      // granted), check if we are already asking for permission.
      if(is_starting) return;
      else {
         is_starting = true;
      }

      ZPermissionChecker checker = new ZPermissionChecker(context, false);

      checker.setForceDialog(false);

      ArrayList<String> permissions = new ArrayList<>();
      permissions.add(VPN_ANDROID_PERMISSION);

      ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "Starting VPN");

      //perform permission request
      checker.requestPermissions(new PermissionListener(context, runnable, requestIntent), permissions);
   }

   /**
    * IntentSupplier handed to ZPermissionChecker: it supplies the request intent and receives the
    * grouped result. A grant starts the service; anything else starts polling.
    */
   public static class PermissionListener implements IntentSupplier {
      private final Context context;
      private final ZVpnService.VpnRunnable runnable;
      private final Intent intent;

      public PermissionListener(Context context, ZVpnService.VpnRunnable runnable, Intent intent) {
         this.context = context;
         this.runnable = runnable;
         this.intent = intent;
      }

      @Override
      public Intent getIntent() {
         return intent;
      }

      @Override
      public void report(final List<String> permissionsGranted, final List<String> permissionsDenied, final List<String> permissionsDontAsk) {
         debug("\tonPermissionResult: permissionsGranted=" + permissionsGranted.size() + " permissionsDenied=" + permissionsDenied.size() + " permissionsDontAsk=" + permissionsDontAsk.size());

         if (permissionsGranted.contains(VPN_ANDROID_PERMISSION)) {// Check VPN Permission
            debug("Got permission to start vpn:" + Build.VERSION.SDK_INT);

            ZVpnService.start(context, runnable);
         } else {
            debug("No permission to start vpn");

            // Exceptions from cancelling the old timer are ignored so a fresh poll can still be
            // scheduled.
            if (permissionCheckTimer != null) {
               try {
                  permissionCheckTimer.cancel();
               } catch (Exception ex) { }
            }

            permissionCheckTimer = new Timer();

            // We still don't have permission, check every 1 seconds.
            permissionCheckTimer.scheduleAtFixedRate(new PermissionPollTask(), 1000, 1000);
         }
      }

      /**
       * VpnService.prepare returns null once the user has consented to this app's VPN. Example:
       * attemptCount runs 1, 2, … and on the 15th tick, about 15 s after the denial, polling stops
       * and is_starting is cleared so a later request can proceed.
       */
      private class PermissionPollTask extends TimerTask {

         private int attemptCount = 0;

         @Override
         public void run() {
            attemptCount++;

            debug("prepare() check: " + attemptCount);

            Intent prepareIntent = VpnService.prepare(context);

            if (prepareIntent == null) {
               debug("Got permission to start vpn!");

               // On success is_starting stays true until onStartCommand clears it.
               ZVpnService.start(context, runnable);

               // Stops this task and the shared timer and drops the reference, so report will
               // create a new timer next time.
               cancel();

               if (permissionCheckTimer != null) permissionCheckTimer.cancel();

               permissionCheckTimer = null;
            } else if (attemptCount >= 15){                       // After 15 seconds, stop checking for the user permission.
               is_starting = false;

               cancel();

               if (permissionCheckTimer != null) permissionCheckTimer.cancel();

               permissionCheckTimer = null;
            }
         }
      }
   }

   /**
    * Returns the in-process LocalBinder; the connections cast it directly, so callers must run in
    * the same process.
    */
   @Override public IBinder onBind(Intent intent) {
      debug("onBind(): " + intent);
      return this.mBinder;
   }

   @Override public void onCreate() {
      super.onCreate();

      this.vpnWatcher = new NetworkChangeMonitor(this.getApplicationContext());
      this.isExternalVpnRunning = false;
      // A non-empty id means another VPN is active. Monitoring starts on it, and the local session
      // waits for callback to decide later steps.
      String externalVpnId = this.vpnWatcher.detectExternalVpn();
      if (!TextUtils.isEmpty(externalVpnId)) {
         this.vpnWatcher.currentNetworkId = externalVpnId;
         this.vpnWatcher.startMonitoring(externalVpnId);
         this.isExternalVpnRunning = true;
      }
      debug("\tisExternalVpnRunning: " + this.isExternalVpnRunning);
      if (this.isExternalVpnRunning) {
         // The monitor polls at 250 ms intervals and reports readiness through callback.
         this.vpnWatcher.periodicInterval = 250L;
         this.vpnWatcher.networkStateListener = this.callback;
         this.vpnWatcher.startPeriodicCheck(25);
      }
      this.vpnApi.onCreate();

      // createSession is queued on TaskScheduler with no delay instead of running inline in
      // onCreate.
      TaskScheduler.getInstance().schedule(new Runnable() {
         @Override
         public void run() {
            createSession();
         }
      }, 0L);
   }

   @Override public void onDestroy() {
      super.onDestroy();
      this.vpnWatcher.networkStateListener = null;
      this.vpnWatcher.stopMonitoring();

      // Reset before the retry below, so enableLocalVpnAndAskPermission isn't blocked by a stale
      // flag.
      ZVpnService.is_starting = false;

      // If another VPN was still recorded and VpnUtil says the VPN should run, permission is
      // requested again after 1 s with no action and no intent.
      if (this.isExternalVpnRunning && VpnUtil.shouldBeRunning()) {
         // Stopped, but it should be running, try to start it one more time.
         TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
               ZDetectionInternal.getDebugLogger().logEvent(ZLogLevel.DEBUG, "Requesting VPN permission. Stopped, but should be running.");
               enableLocalVpnAndAskPermission(ZVpnService.this.getApplicationContext(), null, null);
            }
         }, 1000L);
      }
      this.vpnApi.onDestroy();
   }

   @Override public void onRevoke() {
      super.onRevoke();

      this.vpnApi.onRevoke();
   }

   /**
    * Clears is_starting because the start request has arrived. The service is promoted to the
    * foreground with notification id 7337 only if that hasn't happened yet.
    */
   @Override public int onStartCommand(Intent intent, int flags, int startId) {
      ZVpnService.is_starting = false;

      if (!this.calledForeground) {
         this.calledForeground = true;
         // getNotification throws when no VpnNotificationCallback is registered, so this call
         // fails in that case.
         startForeground(7337, getNotification(getApplicationContext()));
      }

      // If the service is stopped by system, do not restart it.
      return START_NOT_STICKY;
   }

   @Override public boolean onUnbind(Intent intent) {
      return super.onUnbind(intent);
   }

   public void deviceLog(String log) {
      ZDetectionInternal.logEvent(ZLogLevel.DEBUG, log);
   }

   public static void whitelistUrl(Context currentContext, final String url) {
      ZVpnService.runOnVpnService(currentContext, new VpnRunnable() {
         @Override public void run(ZVpnService vpn) {
            vpn.vpnApi.notifyWhitelisted(url);
         }
      });
   }

   private List<String> getDnsEntries() {
      return getDnsEntries(new ZVpnSettings(this.getApplicationContext()),
            WifiHelper.isWifiConnected(getApplicationContext()),
            WifiHelper.getCurrentSSID(getApplicationContext()),
            getSimOperator());
   }

   public List<String> getDnsEntries(ZVpnSettings vpnSettings, boolean isOnWiFi,
         String ssid, String simOperator) {

      debug("\tssid: " + ssid);
      debug("\tsimOperator: " + simOperator);

      ArrayList<String> returnValue = new ArrayList<String>();
      List<String> array;

      if (isOnWiFi) {
         // On Wi-Fi with an empty SSID, the SIM list is not consulted; the default list is used
         // instead.
         if (!TextUtils.isEmpty(ssid)) {
            array = vpnSettings.getWifiLocalVpnDnsForKey(ssid);
            for (String entry : array) {
               if (!TextUtils.isEmpty(entry)) returnValue.add(entry);
            }
         }
      } else {
         if (!TextUtils.isEmpty(simOperator)) {
            array = vpnSettings.getSimLocalVpnDns(simOperator);
            for (String entry : array) {
               if (!TextUtils.isEmpty(entry)) returnValue.add(entry);
            }
         }
      }

      // The default list is used only when the network-specific list gave no non-empty entry.
      if (returnValue.size() == 0) {
         array = vpnSettings.getDefaultLocalVpnDns();
         for (String entry : array) {
            if (!TextUtils.isEmpty(entry)) returnValue.add(entry);
         }

         if (returnValue.size() == 0) {
            returnValue.add("8.8.8.8");
            returnValue.add("8.8.4.4");
         }
      }

      return returnValue;
   }


   /**
    * Checks the static flag first so no bind is attempted when the service isn't running. Settings
    * are reloaded without waiting for the network.
    */
   public static void reloadVPNSettingsIfRunning(Context currentContext) {
      if (ZVpnService.IsRunning) {
         ZVpnService.runOnVpnService(currentContext, new ZVpnService.VpnRunnable() {
            @Override public void run(ZVpnService vpn) {
               vpn.reloadVPNSettings(false);
            }
         });
      }
   }

   private Notification getNotification(final Context context) {
      VpnNotificationCallback callback = ZDetectionInternal.getVpnNotificationCallback();
      if (callback == null) {
         throw new IllegalArgumentException(
               "A VpnNotificationCallback must be provided to the ZProtect.setVpnNotificationCallback method");
      }
      return callback.createNotification(context);

   }

   /**
    * Retrieves the MCC+MNC of the SIM provider.
    *
    * @return The SIM operator code, or an empty string on failure.
    */
   private String getSimOperator() {
      // Returns an empty string if the telephony lookup throws, so getDnsEntries then skips the
      // SIM list.
      String result = "";
      try {
         TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
         result = telephonyManager.getSimOperator();
      } catch (Exception ex) {
         debug("\tException:");
      }
      return result;
   }

   /**
    * Starts the VPN service and runs the given action on it.
    */
   public static void start(Context context, VpnRunnable runnable) {

      // Binding with BIND_AUTO_CREATE creates the service if needed; ZVpnConnection then starts it
      // and runs the action.
      ZVpnService.ZVpnConnection zVPNConnection = new ZVpnService.ZVpnConnection(runnable, context);

      try {
         context.bindService(new Intent(context, ZVpnService.class), zVPNConnection, Context.BIND_AUTO_CREATE);
      } catch (RuntimeException rte) {
         debug("\tException: " + rte);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, ZVpnService.class));
         } else {
            context.startService(new Intent(context, ZVpnService.class));
         }
         if (runnable != null) {
            runOnVpnService(context, runnable);
         }
      }
   }

   /**
    * One-shot binding: it runs the action on the bound instance, then unbinds. Flags of 0 do not
    * create the service. Exceptions from the action, the bind and the unbind are swallowed, so
    * callers get no sign of failure.
    */
   public static void runOnVpnService(Context context, final VpnRunnable runnable) {
      ServiceConnection connection = new ServiceConnection() {
         public void onServiceConnected(ComponentName className, IBinder service) {
            try {
               debug("\tonServiceConnected()");

               ZVpnService.LocalBinder binder = (ZVpnService.LocalBinder) service;
               ZVpnService ZVpnService = binder.getService();
               if (ZVpnService != null) {
                  try {
                     runnable.run(ZVpnService);
                  } catch (Exception ex) {
                  }
               }
               context.unbindService(this);
            } catch (Exception ex) {
            }
         }

         @Override
         public void onServiceDisconnected(ComponentName name) {
            debug("\tDisconnected from zVPN service");
         }
      };
      try {
         boolean ok = context.bindService(new Intent(context, ZVpnService.class), connection, 0);
         // When bindService returns false, the connection is unbound right away.
         if (!ok) {
            context.unbindService(connection);
         }
      } catch (Exception ex) {
      }
   }

   /**
    * Stops de VPN service.
    *
    * @param context The android context.
    */
   public static void stopVpnIfRunning(final Context context) {
      // Skips binding when the static flag says the service isn't running.
      if (ZVpnService.IsRunning) {
         ZVpnService.runOnVpnService(context, new VpnRunnable() {
            @Override
            public void run(ZVpnService vpnService) {
               vpnService.stopVpn();
            }
         });
      }
   }

   /**
    * Reads the static ZVpnApi instead of binding, so it returns false whenever the service isn't
    * marked running.
    */
   public static boolean isAllowedUrl(Context currentContext, String url) {
      ZVpnApi vpnApi = getVpnApi();
      boolean value = false;
      if (vpnApi != null) value = vpnApi.isAllowedUrl(url);
      debug("isAllowedUrl(" + url + ")=" + value);
      return value;
   }

   /**
    * The static accessors below synchronize on the class, so setIsRunning updates the flag and
    * _vpnApi as one step seen by getVpnApi.
    */
   public static synchronized boolean isVpnFeatureEnabled() {
      return isVpnFeatureEnabled;
   }

   public static synchronized void setVpnFeatureEnabled(boolean isEnabled) {
      debug("setVpnFeatureEnabled(): " + isEnabled);
      isVpnFeatureEnabled = isEnabled;
   }

   public static synchronized ZVpnApi getVpnApi() {
      return isRunning() ? _vpnApi : null;
   }

   public static synchronized boolean isRunning() {
      return ZVpnService.IsRunning;
   }

   public static synchronized void setIsRunning(boolean isRunning, ZVpnApi vpnApi) {
      debug("setIsRunning(): " + isRunning);
      ZVpnService.IsRunning = isRunning;
      _vpnApi = vpnApi;
   }

   public JSONObject getStats() {
      return vpnApi.getStats();
   }

   public void enablePhishing() {
      vpnApi.enablePhishing();
   }

   public void disablePhishing() {
      vpnApi.disablePhishing();
   }

   public static final String TAG = "ZVpnService";

   /**
    * Name requested through ZPermissionChecker and looked for in the granted list in
    * PermissionListener.report.
    */
   public static final String VPN_ANDROID_PERMISSION = "prinevia.mock.permission.localvpn";
   // Routes.
   public static final String IPv4_ROUTE = "0.0.0.0";

   /**
    * Tunnel address; createSession adds it with a /32 prefix.
    */
   public static final String VPN_ADDRESS = "10.0.0.2";

   /**
    * This and the following instance methods forward straight to vpnApi.
    */
   public void enableNetworkSinkhole(String threatUuid) {
      vpnApi.enableNetworkSinkhole(threatUuid);
   }

   public void disableNetworkSinkhole() {
      vpnApi.disableNetworkSinkhole();
   }

   public void enableTunnelUnsecureTraffic(String threatUuid) {
      vpnApi.enableTunnelUnsecureTraffic(threatUuid);
   }

   public void disableTunnelUnsecureTraffic() {
      vpnApi.disableTunnelUnsecureTraffic();
   }

   public void reloadVPNSettings(boolean waitForNetworkEstablish) {
      vpnApi.reloadVPNSettings(waitForNetworkEstablish);
   }

   public void stopVpn() {
      vpnApi.stopVpn();
   }

   /**
    * Gives same-process clients the service instance directly.
    */
   public class LocalBinder extends Binder {
      public ZVpnService getService() {

         return ZVpnService.this;
      }

      @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // LAST_CALL_TRANSACTION is handled as a revoke and returns false without passing the call
         // to the superclass.
         if (code == IBinder.LAST_CALL_TRANSACTION) {
            debug("IBinder.LAST_CALL_TRANSACTION");
            ZVpnService.this.onRevoke();

            return false;
         }
         return super.onTransact(code, data, reply, flags);
      }
   }

   /**
    * Action run with the bound service instance from a ServiceConnection callback, which Android
    * delivers on the main thread.
    */
   public static interface VpnRunnable {
      abstract void run(ZVpnService vpn);
   }

   /**
    * Connection used by start: it starts the service as a started service, runs the optional
    * action, and unbinds.
    */
   private static class ZVpnConnection implements ServiceConnection {
      private ZVpnService.VpnRunnable runnable;
      private Context context;

      public ZVpnConnection(ZVpnService.VpnRunnable runnable, Context context) {
         this.runnable = runnable;
         this.context = context;
      }

      @Override public void onServiceConnected(ComponentName className, IBinder service) {
         debug("\tonServiceConnected()");
         ZVpnService.LocalBinder binder = (ZVpnService.LocalBinder) service;
         ZVpnService zVpnService = binder.getService();
         // After startForegroundService, Android requires startForeground soon after, so it is
         // called at once through the binder. calledForeground keeps onStartCommand from repeating
         // it.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            zVpnService.calledForeground = true;
            context.startForegroundService(new Intent(context, ZVpnService.class));
            debug("\tstartForeground");
            zVpnService.startForeground(7337, zVpnService.getNotification(context));
         } else {
            context.startService(new Intent(context, ZVpnService.class));
         }
         if (this.runnable != null) {
            this.runnable.run(zVpnService);
         }
         // Unbinding here leaves the service running because it was also started with startService
         // or startForegroundService.
         context.unbindService(this);
      }

      @Override public void onServiceDisconnected(ComponentName name) {
      }
   }
}
