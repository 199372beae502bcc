package com.prinevia.zdetection.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.prinevia.zips.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the system's part for ZVpnService in a test (Robolectric does not create bound services): when the app
 * binds with BIND_AUTO_CREATE (ZVpnService.start), {@link #serve()} creates the service, lets the connection run and
 * delivers the start commands; once the service stopped itself, the system destroys it. Binds without
 * BIND_AUTO_CREATE (runOnVpnService) reach the service only while it exists.
 */
final class VpnSystem {

    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<ZVpnService> controller = Robolectric.buildService(ZVpnService.class);
    private boolean created;
    private int startId;

    VpnSystem() {
        ZVpnService service = controller.get();
        ZVpnService.LocalBinder binder = service.new LocalBinder() {
            @Override
            public ZVpnService getService() {
                return created ? super.getService() : null;
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZVpnService.class), binder);
    }

    ZVpnService service() {
        return controller.get();
    }

    /** Creates the service if the app asked for it, runs the connections and start commands, destroys it once stopped. */
    void serve() {
        if (!created && askedToCreate()) {
            controller.create();
            created = true;
        }
        AppTestSupport.idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (created && ZVpnService.class.getName().equals(started.getComponent().getClassName())) {
                controller.startCommand(0, ++startId);
            }
        }
        AppTestSupport.idle();
        if (created && shadowOf(service()).isStoppedBySelf()) {
            controller.destroy();
            created = false;
        }
    }

    private boolean askedToCreate() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getName().equals(ZVpnService.class.getName() + "$ZVpnConnection")) {
                return true;
            }
        }
        return false;
    }
}
