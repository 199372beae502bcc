/*
 * Callback contract that receives one app risk result per onAppRisk call.
 */
package com.prinevia.zdetection.api.v1.apprisk;

public interface AppRiskCallback {
    void onAppRisk(AppRiskInfo appRisk);
}
