/*
 * A Runnable that keeps its listener and event name, passes both to one native static method, and
 * hands the returned array with this instance to another native method before the native run
 * executes.
 */
package com.prinevia;

import z9.Loader;

public class AccountEventTask implements Runnable {
    public final AccountEventListener listener;
    public final String eventName;

    static {
        Loader.l(-2045805788);
    }

    private static native Object[] $z9$Be75eda9c(AccountEventListener listener, String eventName);

    private static native void $z9$Ee75eda9c(Object instance, Object state);

    public AccountEventTask(AccountEventListener listener, String eventName) {
        this.listener = listener;
        this.eventName = eventName;
        Object[] state = $z9$Be75eda9c(listener, eventName);
        $z9$Ee75eda9c(this, state);
    }

    @Override
    public native void run();
}
