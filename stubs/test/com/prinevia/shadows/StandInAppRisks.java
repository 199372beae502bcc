// Stand-in for the engine's native AppRisks (what ZDetection.getAppRisks returns) in tests: runs the app's own Java
// lookups, AppRiskScanTask (one package) and AppRiskQueryTask (search), on an executor; results go to the listener, and
// each package result also to the registered AppRiskCallbacks.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.AppRiskQueryTask;
import com.prinevia.AppRiskScanTask;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskCallback;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListListener;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.api.v1.apprisk.AppRisks;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StandInAppRisks implements AppRisks {

    /**
     * Most search results asked of the server per query.
     */
    static final int MAX_RESULTS = 50;

    private final Context context;
    private final List<AppRiskCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "apprisk-standin");
        thread.setDaemon(true);
        return thread;
    });

    public StandInAppRisks(Context context) {
        this.context = context;
    }

    @Override
    public Future<?> requestAppRisk(String packageName, final AppRiskListener listener) {
        AppRiskListener toAll = new AppRiskListener() {
            @Override
            public void onError(Exception ex) {
                if (listener != null) listener.onError(ex);
            }

            @Override
            public void onAppRisk(AppRiskInfo appRisk) {
                if (listener != null) listener.onAppRisk(appRisk);
                for (AppRiskCallback callback : callbacks) {
                    callback.onAppRisk(appRisk);
                }
            }
        };
        return executor.submit(new AppRiskScanTask(context, packageName, Collections.singletonList(toAll)));
    }

    @Override
    public void registerAppRiskCallback(AppRiskCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public Future<?> requestAppRiskList(String filter, AppRiskListListener listener) {
        return executor.submit(new AppRiskQueryTask(context, filter, MAX_RESULTS, listener));
    }
}
