/*
 * ZipsCommandHandler whose three methods are all native. The static block calls Loader.l once,
 * when the class is first initialized.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zips.zcloud.ZipsZcloud;

import java.util.List;

import z9.Loader;

public class ThreatQueryHandler implements ZipsCommandHandler {
    static {
        Loader.l(314249928);
    }

    public final native List<Threat> a(String threatName);

    @Override
    public native void handle(Context context, ZipsZcloud.zIPSCommand command, String value);

    @Override
    public native ZipsZcloud.zips_command_names forCommand();
}
