/*
 * Starts danger-zone fetches for the region between two locations. Each request, under the
 * instance's lock, cancels the previous task if it has not finished. It then reads the stored
 * filter mode and launches a new DangerZoneFetchTask carrying the two locations and the listener.
 * The new task is kept in currentTask so the next request can find it.
 */
package com.prinevia.dangerzone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.prinevia.DangerZoneFetchTask;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneController;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneLocation;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneRequestListener;

public class DangerZoneManager implements DangerZoneController {

    public Context context = null;
    /**
     * Last task started; it is only read and replaced inside the synchronized block of
     * requestDangerZones.
     */
    public DangerZoneFetchTask currentTask = null;

    public DangerZoneManager(Context context){
        this.context = context;
    }

    @Override
    public void requestDangerZones(DangerZoneLocation fromLocation, DangerZoneLocation toLocation, DangerZoneRequestListener requestListener) {

        synchronized (this) {

            // a still running request is replaced by the new one
            if ((currentTask != null) && (currentTask.getStatus() != AsyncTask.Status.FINISHED) ) {
                currentTask.cancel(true);
            }

            DangerZoneRequestListener.DZ_REQUEST_TYPE requestType = DangerZoneRequestListener.DZ_REQUEST_TYPE.REGION;

            SharedPreferences prefs = context.getSharedPreferences("dangerzone_pref", Context.MODE_PRIVATE);

            // With no stored value this defaults to "paranoid", which fromString maps to PARANOID.
            String mode = prefs.getString("filter_mode", FilterMode.PARANOID.toString());

            FilterMode filterMode = FilterMode.fromString(mode);

            currentTask = new DangerZoneFetchTask(requestType, filterMode, requestListener);
            currentTask.fromLocation = fromLocation;
            currentTask.toLocation = toLocation;

            currentTask.execute();
        }
    }
}
