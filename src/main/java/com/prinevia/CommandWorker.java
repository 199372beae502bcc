/*
 * A thread that keeps four strings and an int code from its constructor, which sends all five to a
 * native static method and passes the returned array, together with this instance, to a second
 * native method; run is native too, so the work done with these values is not in Java.
 */
package com.prinevia;

import z9.Loader;

public class CommandWorker extends Thread {

    public final String third;
    public final String first;
    public final int code;
    public final String fourth;
    public final String second;

    static {
        Loader.l(299489150);
    }

    private static native Object[] $z9$B669969b9(String first, String second, String third, String fourth, int code);

    private static native void $z9$E669969b9(Object instance, Object state);

    public CommandWorker(String first, String second, String third, String fourth, int code) {
        this.third = third;
        this.first = first;
        this.code = code;
        this.fourth = fourth;
        this.second = second;
        Object[] state = $z9$B669969b9(first, second, third, fourth, code);
        $z9$E669969b9(this, state);
    }

    @Override
    public native void run();
}
