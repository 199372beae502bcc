/*
 * Snapshots one profile's activation data and converts it to JSON and back. The public constructor
 * gathers the values, the private one turns null texts into "", toJson writes the engine state by
 * name, and fromJson matches that name back to a constant. The object never changes after
 * construction, so a snapshot does not follow later changes in either profile. A ProfileState made
 * by fromJson in one profile mirrors what toJson wrote in the other.
 */
package com.prinevia.zdetection.afw;

import android.content.Context;

import com.prinevia.config.ConfigController;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of the app in one user profile, as exchanged between the personal and the work
 * profile (AfwSocketServer answers with it, ZDetectionInternal.requestZiapProfile reads it).
 * Every text is non-null.
 */
public class ProfileState {
    private final boolean enrollPersonal;
    private final String activationToken;
    private final String mdmId;
    private final String deviceId;
    private final String tenantId;
    private final String acceptor;
    private final ZEngineState engineState;

    /**
     * Snapshots this profile's state.
     */
    public ProfileState(Context context) {
        // Only mdmId, deviceId, tenantId and acceptor use the given Context; the other values come
        // from global state. The stored licence JWT is what travels as the activation token. The
        // argument order must match the private constructor.
        this(ZDetectionInternal.getShareActivationData(),
                ConfigController.getLicenseJWT(),
                ZDetectionInternal.getMdmId(context),
                ZDetectionInternal.getDeviceId(context),
                ZDetectionInternal.getTenantId(context),
                ZDetectionInternal.getAcceptor(context),
                ZDetectionInternal.getDetectionState().engineState);
    }

    private ProfileState(boolean enrollPersonal, String activationToken, String mdmId, String deviceId,
                         String tenantId, String acceptor, ZEngineState engineState) {
        this.enrollPersonal = enrollPersonal;
        this.activationToken = activationToken == null ? "" : activationToken;
        this.mdmId = mdmId == null ? "" : mdmId;
        this.deviceId = deviceId == null ? "" : deviceId;
        this.tenantId = tenantId == null ? "" : tenantId;
        this.acceptor = acceptor == null ? "" : acceptor;
        // engineState is the only field that may stay null.
        this.engineState = engineState;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("enrollPersonal", enrollPersonal);
        json.put("activationToken", activationToken);
        json.put("mdmId", mdmId);
        json.put("deviceId", deviceId);
        json.put("tenantId", tenantId);
        json.put("acceptor", acceptor);
        // A null state is written as "", which fromJson reads back as null, so the round trip
        // keeps it.
        json.put("engineState", engineState == null ? "" : engineState.name());
        return json;
    }

    /**
     * Reads what toJson wrote; missing texts become "", an unknown engine state null.
     */
    public static ProfileState fromJson(JSONObject json) {
        // A value that names no constant, including a missing key read as "", leaves engineState
        // null. Names match exactly, case included.
        ZEngineState engineState = null;
        for (ZEngineState state : ZEngineState.values()) {
            if (state.name().equals(json.optString("engineState"))) {
                engineState = state;
            }
        }
        // Missing keys fall back to false and "", so any JSONObject yields a ProfileState without
        // a JSONException.
        return new ProfileState(json.optBoolean("enrollPersonal", false),
                json.optString("activationToken", ""),
                json.optString("mdmId", ""),
                json.optString("deviceId", ""),
                json.optString("tenantId", ""),
                json.optString("acceptor", ""),
                engineState);
    }

    /**
     * Whether the other profile may use this profile's activation.
     */
    public boolean isEnrollPersonal() {
        return enrollPersonal;
    }

    public String getActivationToken() {
        return activationToken;
    }

    public String getMdmId() {
        return mdmId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAcceptor() {
        return acceptor;
    }

    public ZEngineState getEngineState() {
        return engineState;
    }
}
