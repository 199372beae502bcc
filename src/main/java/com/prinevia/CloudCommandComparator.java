/*
 * Orders objects through a native compare method; the constructor ignores its provider argument.
 */
package com.prinevia;

import java.util.Comparator;

import z9.Loader;

public class CloudCommandComparator implements Comparator {
    static {
        Loader.l(2099647111);
    }

    public CloudCommandComparator(CloudCommandProvider provider) {}

    @Override
    public native int compare(Object o1, Object o2);
}
