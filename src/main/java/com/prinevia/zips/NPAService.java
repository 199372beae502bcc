/*
 * Bound service whose onBind hands back a new NetworkAnalyticsBinder built around this service on
 * each call.
 */
package com.prinevia.zips;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prinevia.NetworkAnalyticsBinder;

public class NPAService extends Service {

    public NPAService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return  new NetworkAnalyticsBinder(this);
    }
}
