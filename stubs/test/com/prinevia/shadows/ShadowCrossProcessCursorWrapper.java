// Stand-in for the native parts of CrossProcessCursorWrapper (libz9) in tests: it wraps the cursor it is given and
// reads strings from it unchanged; the forensic JSON is stored as given. No decoding.
package com.prinevia.shadows;

import android.database.Cursor;

import com.prinevia.CrossProcessCursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowCursorWrapper;

@DoNotInstrument
@Implements(CrossProcessCursorWrapper.class)
public class ShadowCrossProcessCursorWrapper extends ShadowCursorWrapper {

    @Implementation
    protected static Object[] $z9$Befd64ab3(Cursor cursor) {
        return new Object[]{null, cursor};
    }

    @Implementation
    protected static String a(String json) {
        return json;
    }

    @Implementation
    @Override
    public String getString(int columnIndex) {
        return super.getString(columnIndex);
    }
}
