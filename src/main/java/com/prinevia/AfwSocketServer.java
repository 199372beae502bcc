/*
 * Runs a background UDP listener that answers requests from this same app running in another user
 * profile. The constructor counts the user's profiles, settles the package name and, when any
 * profile is listed, starts one listener thread. That thread derives keys through getKeys and
 * binds a port chosen by whether this process is in a work profile. It then loops: each datagram
 * goes through decrypt (HMAC-SHA256 check, then AES-CBC), and a request whose JSON package field
 * equals packageName gets the encrypted ProfileState back. The running flag, socket and keys are
 * fields shared by the constructor, the thread and outside callers.
 */
package com.prinevia;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Base64;

import com.prinevia.zdetection.afw.ProfileState;
import com.prinevia.zips.ZIAPInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The AfwSocketServer listens on a UDP port for encrypted requests sent by this app
 * from another user profile (owner or work profile) and answers with the encrypted
 * state of the current profile.
 */
public class AfwSocketServer {

    /**
     * Set true by startListening and checked before each receive, so clearing it ends the loop
     * only after the next datagram arrives or the socket fails.
     */
    public boolean    running       = false;
    public            Thread listenerThread;
    public Context    context;
    public String     packageName;

    /**
     * -1 means not yet looked up; getUserHandle stores the resolved value here on its first call.
     */
    public int        userHandle    = -1;
    /**
     * The constructor overwrites this default of 1 with the profile list size, so it becomes 0
     * before Lollipop or when UserManager is unavailable.
     */
    public int        profileCount  = 1;
    public int        handle;

    /**
     * Bound by the listener thread and also used by write for replies; null until the thread binds
     * it.
     */
    public DatagramSocket socket;

    // The processes are launched with different context in owner and work profiles,
    // the work profile listens on port: 12222 and the owner listens to 12223
    private static final int WORK_PROFILE_PACKET_PORT  = 12222;
    private static final int OWNER_PROFILE_PORT  = 12223;
    private static final int AFW_TRAFFIC_STATS_TAG  = 679;
    /**
     * Filled by getKeys and null until a derivation succeeds.
     */
    public NativeCrypto.SecretKeyPair keys;


    public AfwSocketServer(Context context, String package_name) {
        this.context = context;
        // Tags traffic from the constructing thread only; the listener thread sets its own tag.
        TrafficStats.setThreadStatsTag(AFW_TRAFFIC_STATS_TAG);
        List<UserHandle> profiles = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (userManager != null) {
                // The returned list includes the calling user itself, which is why isAfwConfigured
                // needs more than one entry.
                profiles.addAll(userManager.getUserProfiles());
            }
        }

        handle       = getUserHandle();
        profileCount = profiles.size();

        packageName = package_name;

        // Respect the preference for the creating package if specified.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }

        // The count is zero only when the list could not be filled, and then no listener starts.
        if (profileCount > 0) {
            startListening();
        }
    }

    /**
     * Derives the key pair lazily from a native config value and packageName, and caches it in
     * keys. Base64.DEFAULT ends its output with a newline, so that newline is part of the
     * derivation input.
     */
    public NativeCrypto.SecretKeyPair getKeys(){
        if(keys == null) {
            try {
                String sdkConfigKey = ZIAPInterface.getConfigValueFromNative("WorkManager");
                keys = NativeCrypto.deriveKeys(sdkConfigKey, Base64.encode(this.packageName.getBytes(), Base64.DEFAULT));
            } catch (Exception e) {
                // keys stay unset and are derived again on the next call
            }
        }
        return keys;
    }

    /**
     * Expects three Base64 parts joined by colons, read in the order iv, mac, ciphertext. The MAC
     * is verified before any decryption, and any parse, MAC, padding or key failure returns null
     * instead of throwing.
     */
    public String decrypt(String blob, NativeCrypto.SecretKeyPair kp){
        try{
            String[] splitStr = blob.split(":");

            if (splitStr.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:ciphertext:mac");
            }

            byte[] iv = Base64.decode(splitStr[0], Base64.NO_WRAP);
            byte[] mac = Base64.decode(splitStr[1], Base64.NO_WRAP);
            byte[] ciphertext = Base64.decode(splitStr[2], Base64.NO_WRAP);

            // The MAC covers iv followed by ciphertext, so a change to either one fails the check.
            byte[] onDevMacArr = NativeCrypto.KeyMaterial.concat(iv, ciphertext);

            javax.crypto.SecretKey macKey = kp.macKey;
            javax.crypto.Mac sha256_HMAC = javax.crypto.Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(macKey);
            byte[] recvMacArr = sha256_HMAC.doFinal(onDevMacArr);

            // constant-time comparison of the MACs
            boolean equalMac = false;
            // A length mismatch is rejected without comparing any bytes.
            if (recvMacArr.length == mac.length) {
                int diff = 0;
                for (int i=0; i<recvMacArr.length; i++) {
                    diff |= recvMacArr[i] ^ mac[i];
                }
                if (diff == 0) {
                    equalMac = true;
                }
            }
            if (!equalMac) {
                throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
            }

            // This runs only after the MAC matched; a wrong key or bad padding raises a
            // GeneralSecurityException and yields null.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, kp.encKey, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(ciphertext);
            return new String(plain, "UTF-8");

        }
        catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException e) {
            // fall through and return null when the blob cannot be verified or decrypted
        }
        return null;
    }

    public boolean isAfwConfigured() {
        // True only when UserManager listed the current user plus at least one other profile.
        return this.profileCount > 1;
    }

    public boolean isOwnerUser() {
        // Because getUserHandle falls back to 0, a process whose lookup failed counts as owner
        // here and not as a work profile.
        return getUserHandle() == 0;
    }

    public boolean isWorkProfile() {
        return getUserHandle() > 0;
    }

    /**
     * Reads the handle once through reflection and caches it; if reflection fails the cached value
     * stays 0.
     */
    public final int getUserHandle() {
        if (userHandle == -1) {
            // 0 is the default user handle
            userHandle = 0;
            try {
                // myUserHandle() returns the user handle for the calling process.
                // There is handle Android field in the UserHandle but it is hidden on the
                // framework level hence we have to use java reflection to get it.
                final UserHandle myps = android.os.Process.myUserHandle();
                final Field handleField = myps.getClass().getDeclaredField ("mHandle");
                handleField.setAccessible (true);
                userHandle = handleField.getInt (myps);
            } catch (Exception e) {
                // keep the default user handle
            }
        }
        return userHandle;
    }

    /**
     * Creates the thread only once. Later calls just set running again, and a thread that has
     * exited is never recreated because listenerThread stays non-null.
     */
    public final void startListening() {
        running = true;

        if (listenerThread == null) {
            listenerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Derives the keys up front; getKeys is called again for each packet, which
                    // retries if this first attempt failed.
                    getKeys();

                    try {

                        int port;
                        // The port follows the user handle, so a process whose handle lookup fell
                        // back to 0 binds the owner port.
                        if(isWorkProfile()) {
                            port = WORK_PROFILE_PACKET_PORT;
                        }else {
                            port = OWNER_PROFILE_PORT;
                        }

                        // This thread's traffic is tagged with the port value rather than the tag
                        // constant.
                        TrafficStats.setThreadStatsTag(port);
                        socket = new DatagramSocket(port);

                        // receive truncates requests longer than 4096 bytes, so such a blob fails
                        // parsing or the MAC check and is skipped.
                        byte[] buf = new byte[4096];
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);

                        while (running) {
                            // write() puts the reply into the packet, so the receive buffer is set again
                            packet.setData(buf);
                            socket.receive(packet);
                            // getLength limits the string to this packet's bytes, so leftovers
                            // from an earlier, longer packet are excluded; the bytes are decoded
                            // with the platform charset.
                            String blob = new String(packet.getData(), 0, packet.getLength());

                            if (!TextUtils.isEmpty(blob)) {
                                try {
                                    String s = decrypt(blob, getKeys());
                                    if (s == null) {
                                        // A packet that cannot be verified gets no reply at all.
                                        continue;
                                    }
                                    JSONObject obj = new JSONObject(s);
                                    // Check it's our package calling
                                    String calledPackage = obj.getString("package");
                                    // A missing package field throws JSONException, which the
                                    // catch below ignores, so such requests get no reply.
                                    if(TextUtils.equals(calledPackage, packageName)) {
                                        ProfileState state = new ProfileState(context);
                                        String d = state.toJson().toString();
                                        // The reply reuses the received packet, so it goes to the
                                        // sender's address and port.
                                        write (packet, d, getKeys());
                                    }

                                } catch (JSONException e) {
                                    // ignore malformed requests and keep listening
                                }

                            }

                        }
                    } catch (Exception e) {
                        // any other failure stops the listener
                    }
                }

                // Encrypts the data with the shared keys, replaces the packet's data with the
                // result and sends it to the address that receive left in the packet.
                public void write(DatagramPacket packet, String data, NativeCrypto.SecretKeyPair kp) throws JSONException, IOException {
                    String civ = data;
                    try{
                        civ = NativeCrypto.encrypt(data, kp).toString();
                    } catch (UnsupportedEncodingException | GeneralSecurityException ignore) {
                        // the response is sent as is when encryption fails
                    }

                    byte[] b = civ.getBytes();
                    packet.setData(b);

                    socket.send(packet);
                }
            });
            listenerThread.start();
        }

    }
}
