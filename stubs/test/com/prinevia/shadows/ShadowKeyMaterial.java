// Stand-in for the native concat of com.prinevia.NativeCrypto.KeyMaterial (libz9) in tests: joins two byte arrays.
package com.prinevia.shadows;

import com.prinevia.NativeCrypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.Arrays;

@DoNotInstrument
@Implements(NativeCrypto.KeyMaterial.class)
public class ShadowKeyMaterial {

    @Implementation
    protected static byte[] a(byte[] src, byte[] src1) {
        byte[] joined = Arrays.copyOf(src, src.length + src1.length);
        System.arraycopy(src1, 0, joined, src.length, src1.length);
        return joined;
    }
}
