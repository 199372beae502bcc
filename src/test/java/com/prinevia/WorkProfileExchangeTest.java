/*
 * Stores a tenant id and device id in the "zcloud" preferences and starts the owner's
 * AfwSocketServer. It then sends the server a junk packet, switches the process uid to user 10,
 * and asks for the profile through ZDetectionInternal. The answer arrives through a callback, so
 * the test polls while running the main looper. The server is stopped in a finally block, so its
 * thread ends even when the request fails.
 */
package com.prinevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.prinevia.zdetection.afw.ProfileState;
import com.prinevia.zdetection.afw.ZiapProfileRequestIF;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.AppTestSupport;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The work-profile exchange: the app in one profile asks the app in the other for its state over UDP on loopback,
 * both ends encrypting with keys derived from the engine's work-profile key.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileExchangeTest {

    @Test
    public void ownerProfileAnswersTheWorkProfilesRequest() throws Exception {
        AppTestSupport.deviceDefaults();
        Context context = RuntimeEnvironment.getApplication();
        // These two values are what the owner is expected to report; commit writes them before the
        // server starts.
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit()
                .putString("tenant_id", "tenant-1").putString("device_id", "owner-device").commit();

        // the owner profile's server, as the engine starts it
        AfwSocketServer server = new AfwSocketServer(context, null);
        // Waits up to 50 × 100 ms = 5 s for the server to bind its socket.
        for (int i = 0; i < 50 && server.socket == null; i++) {
            Thread.sleep(100);
        }
        // A packet that is not "iv:mac:ciphertext" is dropped; the server keeps listening.
        try (DatagramSocket sender = new DatagramSocket()) {
            byte[] junk = "hello".getBytes();
            // The junk goes to the server's bound loopback port, before the real request, so the
            // request also shows that the server kept listening.
            sender.send(new DatagramPacket(junk, junk.length, InetAddress.getLoopbackAddress(), server.socket.getLocalPort()));
        }
        // One-element arrays let the anonymous callback store its outcome for the test thread.
        final ProfileState[] answer = new ProfileState[1];
        final Exception[] error = new Exception[1];
        try {
            // the same app, now running in the work profile (user 10), asks the owner
            ShadowProcess.setUid(10 * 100000 + Process.myUid() % 100000);
            ZDetectionInternal.requestZiapProfile(new ZiapProfileRequestIF() {
                @Override
                public void onProfileLoaded(ProfileState profileState) {
                    answer[0] = profileState;
                }

                @Override
                public void onError(Exception e) {
                    error[0] = e;
                }
            });
            // Waits up to 10 s; the main looper is run on each pass because the callback may be
            // posted there.
            for (int i = 0; i < 100 && answer[0] == null && error[0] == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Clearing running and closing the socket lets the server's loop end and frees the
            // port.
            server.running = false;
            if (server.socket != null) {
                server.socket.close();
            }
        }

        assertEquals(null, error[0]);
        assertNotNull(answer[0]);
        assertEquals("owner-device", answer[0].getDeviceId());
        assertEquals("tenant-1", answer[0].getTenantId());
    }
}
