package com.prinevia.zdetection;

import z9.Loader;

/**
 * Background thread started by WifiHelper.getNetbiosName; its work is done natively.
 */
public class NetbiosResolverThread extends Thread {
    /**
     * Ip and address are read by the native run method, so their names and types must stay as they
     * are.
     */
    public final String ip;
    public final String address;

    static {
        // Loads the native code for run before any instance is created.
        Loader.l(-875003433);
    }

    public NetbiosResolverThread(String ip, String address) {
        super();
        this.ip = ip;
        this.address = address;
    }

    /**
     * Implemented natively; it receives the current ip and gateway address from the fields.
     */
    @Override
    public native void run();
}
