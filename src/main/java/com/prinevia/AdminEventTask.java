/*
 * A Runnable that keeps the AdminEventListener it was created for; its run method is implemented
 * natively.
 */
package com.prinevia;

import z9.Loader;

public class AdminEventTask implements Runnable {
    public final AdminEventListener listener;

    static {
        Loader.l(1222304756);
    }

    public AdminEventTask(AdminEventListener listener) {
        this.listener = listener;
    }

    @Override
    public native void run();
}
