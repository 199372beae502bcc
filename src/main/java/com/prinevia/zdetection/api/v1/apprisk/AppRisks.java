/*
 * Entry point for app risk queries: single-app and filtered-list requests report through listeners
 * and return a Future, and callbacks are registered separately.
 */
package com.prinevia.zdetection.api.v1.apprisk;

import java.util.concurrent.Future;

public interface AppRisks {
    /**
     * @param listener the app risk listener
     */
    Future<?> requestAppRisk(String packageName, AppRiskListener listener);

    void registerAppRiskCallback(AppRiskCallback callback);

    Future<?> requestAppRiskList(String filter, AppRiskListListener listener);
}
