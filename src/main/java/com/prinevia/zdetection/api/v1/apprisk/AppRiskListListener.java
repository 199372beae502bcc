/*
 * Receives the outcome of a list request: an exception or the app risk list.
 */
package com.prinevia.zdetection.api.v1.apprisk;

import java.util.List;

public interface AppRiskListListener {
    void onError(Exception ex);

    void onAppRisksList(List<AppRiskInfo> applications);
}
