/*
 * Receives the outcome of a single-app request: an exception or one app risk.
 */
package com.prinevia.zdetection.api.v1.apprisk;

public interface AppRiskListener {

    void onError(Exception ex);

    void onAppRisk(AppRiskInfo appRisk);
}
