/*
 * A plain record with no logic: a row id, a BSSID and a connect time, all in public fields.
 */
package com.prinevia.zdetection.db.model;

/**
 * A Wi-Fi connection stored in the provider's wifi table (table "WifiConnection"); the columns are
 * the public fields.
 */
public class WifiConnection {
    public Long _id;
    public String bssid;
    public long connectTime;

    public WifiConnection() {
    }
}
