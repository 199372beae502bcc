// Stand-in for the native rules engine behind com.prinevia.zdd.ZDD (libdd) in tests: it keeps the Java functions
// registered with it by id, so a test can call ZDD.evaluateJavaFunction with them as the engine's rules would.
package com.prinevia.shadows;

import com.prinevia.ZddRegistrar;
import com.prinevia.zdd.ZDD;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.LinkedHashMap;
import java.util.Map;

@DoNotInstrument
@Implements(ZDD.class)
public class ShadowZDD {

    /**
     * The registered functions (JsonCommand or RequestHandler) by function id.
     */
    public static final Map<Integer, Object> functions = new LinkedHashMap<>();

    @Resetter
    public static void reset() {
        synchronized (functions) {
            functions.clear();
        }
        // a new process: the registrar fills the engine's fresh table again
        ZddRegistrar.initialized = false;
    }

    @Implementation
    protected static void nativeRegisterFunc(int id, Object ref, int priority, boolean isRequest) {
        synchronized (functions) {
            functions.put(id, ref);
        }
    }
}
