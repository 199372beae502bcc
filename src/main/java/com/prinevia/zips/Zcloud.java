/*
 * Java side of the native "zcloud" library. The static initializer loads the library and calls
 * setApp(0) before any other native method can run. Outgoing protobuf commands and events are
 * turned into bytes by ZCommandHelper and ZEventHelper and handed to notifyCommand and
 * notifyEvent. Incoming command bytes arrive through cloudCommand and go to the shared
 * CommandInterpreter. The remaining static helpers answer package and policy lookups using the app
 * context from ZDetectionInternal.
 */
package com.prinevia.zips;

import android.content.pm.PackageManager;

import com.prinevia.CommandInterpreter;
import com.prinevia.riskflags.RiskFlags;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.zcloud.ZCommandHelper;
import com.prinevia.zips.zcloud.ZEventHelper;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.io.UnsupportedEncodingException;

public class Zcloud {

	/**
	 * One interpreter instance handles every incoming command.
	 */
	public static final CommandInterpreter commandInterpreter = new CommandInterpreter();

	static {
		// If the library is missing, loadLibrary throws UnsatisfiedLinkError and class
		// initialization fails. setApp is native, so it has to come after this line.
		System.loadLibrary("zcloud");
		ZLog.i("Zcloud", "loading zcloud");
		setApp(0);
	}

	// Referencing this class runs the static initializer, which loads the native library.
	public static void no_op_load() {
		ZLog.d("Loading libzcloud", "class", Zcloud.class.getName());
	}

	//Zcloud Methods
	public static native void init();
	public static native void init2(String roots, String base_path, String host_path);
	public static native void setLocalPath(String path);
	public static native void setTenantId(String id);
	public static native void setTrackingIds(String appid, String deviceid);
	public static native void setCommunicationChannel(String url);
	public static native void setSecureCommunicationChannel(String url, String pin);
	public static native void setVersion(String ver, String os, String device, String tag);
	public static native void setUniqueDeviceId(String udid);
	public static native void setUniqueMdmId(String mdmid);
	public static native boolean setCert(String certificate);
	public static native void setVerboseLevel(int level);
	public static native void setSyncRate(int minutes);
	public static native void setAgentType(int type);
	public static native void checkDefaultTRM();
	public static native String getDefaultTRM();
	public static native void setApp(int app);
	public static native String getPhishingDBRevisionNumber();
	public static native long getPhishingDBDate();
	public static native void updatePhishingDB();
	public static native String loginWithJWT(String token);
	public static native String loginWithInTune(String phone, String token);
	public static native String loginForGood(String user, String tenant, String cpguid, String pin);
	public static native String login(String user);
	public static native String loginWithSoftbank(String accountId, String swiftCode, String version, String osVersion);
	public static native String login(String user, String pass);
	public static native String loginWithActivationId(String Id);
	public static native String loginWithIam(String encryptedAccountId, String digitalSignatuer, String manufacturer,
			String model);
	public static native int resetPassword(String newPassword);
	public static native void setConnectionState(int conn, String ssid, String bssid);
	public static native void notifyCommand(byte[] command);
	public static native void notifyEvent(byte[] event);
	public static native void notifyScreenOn();
	public static native void notifyScreenOff();
	public static native void logout();
	public static native void sendSync();
	public static native void destroy_context_no_safe();
	public static native void init_context_no_safe(String baseRootPath);
	public static native String[] readPublicKeyHashes();
	public static native String readCerts();
	public static native void clearUserData();
	public static native boolean isOSVulnerable(String bootDevice, String bootPartition);
	public static native String getPolicyCollectables();

	public static native void terminate();
	public static native boolean isCaptivePortal();
	public static native String getStringFromSiteInsightDB();
	
	public static native boolean hasLocationAccuracy();

	/**
	 * Does the same thing as notifyCommandObj.
	 */
	public static void sendCommand(com.prinevia.zcloud.common.Zcloud.zCommand command) {
		notifyCommand(ZCommandHelper.toByteArray(command));
	}

	public static void sendEvent(com.prinevia.zcloud.common.Zcloud.zEvent event) {
		notifyEvent(ZEventHelper.toByteArray(event));
	}

	public static void info(String msg) {
		ZLog.i("Zcloud",msg);
	}

	// Callback with a serialized command received from the cloud.
	public static void cloudCommand(byte[] arg0) {
		ZLog.i("[*] Received a command from the cloud","bytes",arg0.length);

		try {
			// The catch at the end takes any exception from parsing or handling, so a malformed or
			// failing command is dropped without any log entry.
			CommandHelper command = CommandHelper.getCommandHelper(arg0);

			// Dispatch uses the enum's ordinal: 0 is a generic command and 1 is a zips command.
			// Reordering the enum constants would change which handler runs, and any other ordinal
			// is ignored.
			switch (command.getCommandType().ordinal()) {
				case 0: // generic command
					ZLog.i("Received Generic Command","type",command.getGenericType());
					commandInterpreter.handleGenericCommand(ZDetectionInternal.getAppContext(), command.getGenericType(), command.getGeneralCmd());
					break;
				case 1: // zips command
					ZLog.i("Received Zips Command","type",command.getZipsCommand());
					commandInterpreter.handleZipsCommand(ZDetectionInternal.getAppContext(),
									command.getZipsCommand(), command.getZipsCmd(), command.getCommandId());
					break;
				default:
					break;
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Protobuf events are only logged and never processed.
	 */
	public static void runnerEvent(byte[] arg0) {
		ZLog.i("[*] Received an protobuf event","bytes",arg0.length);
		ZLog.i("[*] IGNORING - ONLY SUPPORT JSON");
	}

	public static void notifyCommandObj(com.prinevia.zcloud.common.Zcloud.zCommand obj) {
		notifyCommand(ZCommandHelper.toByteArray(obj));
	}

	public static void notifyEventObj(com.prinevia.zcloud.common.Zcloud.zEvent obj) {
		notifyEvent(ZEventHelper.toByteArray(obj));
	}

	public static void notifyZcloudSubscriptionEnded() {

		// The subscription-ended message carries no fields. It is wrapped in a zIPSEvent so it
		// goes out through the same path as other zips events.
		ZipsZcloud.zEventSubscriptionEnded subEnded = ZipsZcloud.zEventSubscriptionEnded.newBuilder().build();

		ZipsZcloud.zIPSEvent event = ZipsZcloud.zIPSEvent.newBuilder().setSubscriptionEnded(subEnded).build();

		notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_SUBSCRIPTION_ENDED, event);
	}

	public static void notifyZipsEvent(ZipsZcloud.zips_event_names name, ZipsZcloud.zIPSEvent zipsEvent) {

		// Threat types that shouldn't be reported are mitigated locally instead of being sent to the cloud.
		if (name == ZipsZcloud.zips_event_names.EVENT_THREAT_DETECTED) {
			// Only threat-detected events are filtered. Every other event name is always sent.
			ThreatType typeOfNewThreat = ThreatType.getThreatType(zipsEvent.getThreatDetected().getType());
			if (!ZipsStatistics.getInstance(ZDetectionInternal.getAppContext()).getCollectStat(typeOfNewThreat)) {
				String unsTypes = "Shouldn't collect: " + typeOfNewThreat.name() + " not reporting.";
				// Each active threat of that type is marked mitigated and then deleted. The return
				// below means no event reaches notifyEventObj.
				for (Threat threat : ThreatUtil.getActiveThreats(typeOfNewThreat)) {
					unsTypes = "\tMitigating - " + threat.getThreatUUID();
					threat.setMitigated(ZDetectionInternal.getAppContext());
					ThreatUtil.deleteThreat(ZDetectionInternal.getAppContext(), threat);
				}
				return;
			}
		}

		// The header gives the event type (ZIPS_EVENT) and the zips event name, and the payload
		// goes in the zEvent that wraps it.
		com.prinevia.zcloud.common.Zcloud.zEventHeader evtHd = com.prinevia.zcloud.common.Zcloud.zEventHeader.newBuilder()
			.setType(com.prinevia.zcloud.common.Zcloud.event_type.ZIPS_EVENT)
			.setZipsEvent(name)
			.build();

		com.prinevia.zcloud.common.Zcloud.zEvent zipsEvent1 = com.prinevia.zcloud.common.Zcloud.zEvent.newBuilder().setHeader(evtHd).setZipsEvent(zipsEvent).build();
		notifyEventObj(zipsEvent1);
	}

	public static String getPkgPath(byte[] data) {

		String pkgName = null;
		try {
			// UTF-8 is always available in Java, so the catch is effectively unreachable. If it
			// ever ran, null would be returned.
			pkgName = new String(data, "UTF-8");
			pkgName = ApkUtil.getApkPath(pkgName);

		} catch (UnsupportedEncodingException e) {
			ZLog.e("getPkgName: can't get pkg path="+e.getMessage());
		}
		ZLog.i("getPkgPath="+pkgName);
		return pkgName;
	}

	public static boolean isSystemApp(byte[] data) {

		boolean isSysApp = false;
		String pkgName = null;

		try {
			pkgName = new String(data, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			ZLog.e("isSystemApp: can't get package name="+e.getMessage());
		}
		ZLog.i("[*] isSystemApp : checking package name : " + pkgName);
		if (pkgName != null) {
			// Shared-uid names and this app's own package count as system before ApkUtil is asked.
			// Any other name gets ApkUtil's answer, and a null name gives false.
			if (pkgName.equals("com.google.uid.shared") || pkgName.equals("android.uid.system")) {
				return true;
			}
			if (pkgName.equals(ZDetectionInternal.getAppContext().getPackageName())) {
				return true;
			}
			isSysApp = ApkUtil.isSystemPackage(ZDetectionInternal.getAppContext(), pkgName);
		}

		return isSysApp;
	}

	public static String getPackageNameFromUid(int callerUid) {
		PackageManager pm = ZDetectionInternal.getAppContext().getPackageManager();
		String pkgName = pm.getNameForUid(callerUid);
		if (pkgName != null) {
			// For a shared user id, getNameForUid returns "name:uid", so "android.uid.system:1000"
			// becomes "android.uid.system". An unknown uid gives null, and the method then returns
			// "".
			String[] packages = pkgName.split("\\:");
			return packages[0];
		}
		return "";
	}

	public static RiskFlags getCollectables() {
		// Combines the native policy string with the native location-accuracy flag.
		return new RiskFlags(getPolicyCollectables(), getHasLocationAccuracy());
	}

	public static Boolean getHasLocationAccuracy() {
		return hasLocationAccuracy();
	}
}
