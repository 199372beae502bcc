/*
 * Each test builds one instance before the action that binds the service and calls serve() after
 * every action; created and startId are the only state carried between calls.
 */
package com.prinevia.zdetection.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.prinevia.TaskScheduler;
import com.prinevia.zips.AppTestSupport;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays the system's part for ZVpnService in a test (Robolectric does not create bound services): when the app
 * binds with BIND_AUTO_CREATE (ZVpnService.start), the service is created before the connection gets it;
 * {@link #serve()} runs the connections and delivers the start commands; once the service stopped itself, the system
 * destroys it; it waits for the work that the service hands to the app's scheduler and to ZVpnApi's handler and pool.
 * Binds without BIND_AUTO_CREATE (runOnVpnService) reach the service only while it exists. One service life.
 */
final class VpnSystem {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service object is built but not created; create, startCommand and destroy on this
     * controller drive its lifecycle.
     */
    final ServiceController<ZVpnService> controller = Robolectric.buildService(ZVpnService.class);
    /**
     * True between create() and the destroy in serve(). While it is false, the binder hands out
     * null and start intents are dropped.
     */
    private boolean created;
    /**
     * Counts start commands so that each one gets a new, increasing id, starting at 1.
     */
    private int startId;

    VpnSystem() {
        ZVpnService service = controller.get();
        // An anonymous LocalBinder of the not-yet-created service, so that getService() can decide
        // on every call whether the service exists yet.
        ZVpnService.LocalBinder binder = service.new LocalBinder() {
            @Override
            public ZVpnService getService() {
                // A BIND_AUTO_CREATE connection waiting for the service has it created first.
                if (!created && askedToCreate()) {
                    create();
                }
                // Returns null while the service is not created, as a bind without
                // BIND_AUTO_CREATE would get no service.
                return created ? super.getService() : null;
            }
        };
        // Every bind to the ZVpnService component gets this binder from the shadow application.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZVpnService.class), binder);
    }

    ZVpnService service() {
        return controller.get();
    }

    /** Runs the connections and start commands; destroys the service once it stopped itself. */
    void serve() {
        AppTestSupport.idle();
        Intent started;
        // Drains every queued start intent. Intents for other services, or ones arriving before
        // the service exists, are removed without being delivered.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (created && ZVpnService.class.getName().equals(started.getComponent().getClassName())) {
                controller.startCommand(0, ++startId);
            }
        }
        // Idles and waits alternate because work on the main looper can hand work to the scheduler
        // or the pool, and that work can post back to the looper.
        AppTestSupport.idle();
        awaitScheduler();
        AppTestSupport.idle();
        // awaitPool returns at once when the service's vpnApi pool is null.
        awaitPool(service().vpnApi.fixedThreadPool);
        AppTestSupport.idle();
        // Only a self-stop ends the service life; after destroy, created is false and the binder
        // returns null again.
        if (created && shadowOf(service()).isStoppedBySelf()) {
            controller.destroy();
            created = false;
        }
    }

    /** Lets the tasks that ZVpnService put on the app's scheduler (e.g. createSession) finish first. */
    private static void awaitScheduler() {
        try {
            // Waits up to 10 seconds for an empty task scheduled with no delay behind earlier
            // ones; a timeout or failure becomes an AssertionError.
            TaskScheduler.getInstance().executor.schedule(() -> { }, 0L, TimeUnit.MILLISECONDS).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the work that ZVpnApi handed to its pool (e.g. the settings reload that its handler posts) finish: once every
     * pool thread waits at one barrier, nothing submitted before is still running.
     */
    private static void awaitPool(ExecutorService pool) {
        try {
            if (pool == null) {
                return;
            }
            if (pool.isShutdown()) {
                // A shut-down pool accepts no more tasks, so the barrier cannot be used; its
                // running tasks get up to 10 seconds to end instead.
                pool.awaitTermination(10, TimeUnit.SECONDS);
                return;
            }
            // Uses the maximum size so that every thread the pool can have is held. For example, a
            // pool of 4 gets 4 waiting tasks, and the barrier counts 5 with this thread; a pool
            // that is not a ThreadPoolExecutor throws ClassCastException, which becomes an
            // AssertionError.
            int threads = ((ThreadPoolExecutor) pool).getMaximumPoolSize();
            CyclicBarrier barrier = new CyclicBarrier(threads + 1);
            for (int i = 0; i < threads; i++) {
                pool.submit(() -> barrier.await(10, TimeUnit.SECONDS));
            }
            // This thread is the last party, so the barrier trips only after all pool threads have
            // reached it; a timeout throws and becomes an AssertionError.
            barrier.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Created as the system does on a BIND_AUTO_CREATE bind: before the connection gets the service. */
    private void create() {
        // The flag is set before controller.create(), so a getService call made during creation
        // does not create the service a second time.
        created = true;
        controller.create();
    }

    private boolean askedToCreate() {
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            // The class is matched by its binary name, which marks ZVpnService's nested
            // ZVpnConnection; any other bound connection does not count as a request to create.
            if (connection.getClass().getName().equals(ZVpnService.class.getName() + "$ZVpnConnection")) {
                return true;
            }
        }
        return false;
    }
}
