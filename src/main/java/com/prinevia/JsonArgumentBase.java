/*
 * Base for classes that read JSON command arguments, giving each one a Context and a log tag.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONArray;

public abstract class JsonArgumentBase {
    public final String tag;
    public final Context context;

    public JsonArgumentBase(Context context) {
        // getClass gives the runtime subclass, e.g. CertVerifier gets DD_SDK_CertVerifier.
        this.tag = "DD_SDK_" + this.getClass().getSimpleName();
        this.context = context;
    }

    public Object optObject(JSONArray args, int pos) {
        // isNull is true both past the end of the array and for an explicit JSON null, so either
        // case yields Java null.
        if (args.isNull(pos)) {
            return null;
        }
        return args.opt(pos);
    }

    public String optString(JSONArray args, int pos) {
        if (args.isNull(pos)) {
            return null;
        }
        return args.optString(pos);
    }
}
