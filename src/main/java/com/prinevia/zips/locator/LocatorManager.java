package com.prinevia.zips.locator;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.prefs.ZipsValues;
import com.prinevia.zips.ui.util.FeatureFlags;

import java.io.DataOutputStream;
import java.net.URL;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Handles making the API call for locator requests.  Generates an event to indicate the request is
 * complete.  The caller should confirm the request email matches before using the response.
 */
public class LocatorManager {

    private Context context;
    private String locatorUrl;
    /**
     * Stays null when no locator URL is configured; requestLocator then does nothing.
     */
    private Handler handler; // runs locator requests on the worker thread
    /**
     * All requests share this one message code, which is what lets requestLocator detect one
     * already queued.
     */
    private int messageWhat = 0;
    /**
     * Written on the worker thread and read from callers without synchronization.
     */
    private LocatorResponse lastResponse;

    public LocatorManager(Context context) {
        this.context = context;
        boolean useTestUrl = FeatureFlags.isDebugBuild();
        // Debug builds use the test URL; an empty resource means the feature is unsupported and no
        // thread is started.
        locatorUrl = context.getResources().getString(useTestUrl ? R.string.locator_test_url : R.string.locator_service_url);
        LocatorStateEvent.LocatorState state;
        if (TextUtils.isEmpty(locatorUrl)) state = LocatorStateEvent.LocatorState.NOT_SUPPORTED;
        else {
            // Start the worker thread to do locator API requests
            HandlerThread thread = new HandlerThread("LocatorManagerThread");
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == messageWhat) {
                        String email = (String) msg.obj;
                        handleRequest(email);
                    }
                }
            };
            lastResponse = null;
            state = LocatorStateEvent.LocatorState.IDLE;
        }
        // Sticky, so a subscriber that registers later still sees the current state.
        EventPoster.postSticky(LocatorStateEvent.forState(state));
    }

    /**
     * Handles the actual POST request for the locator service on a worker thread.  Posts a LocatorStateEvent
     * sticky event with state=COMPLETE
     */
    private void handleRequest(String email) {
        String msg = "handleLocatorRequest: uri=" + email;
        String postBody = parseDomain(email);
        msg += "\n\tusing the domain: " + postBody;
        // A locator address in the settings ("locator_url") replaces the built-in one.
        String configuredUrl = ZipsValues.getString("locator_url");
        if (!TextUtils.isEmpty(configuredUrl)) locatorUrl = configuredUrl;
        // Must run before the POST because it may switch locatorUrl, which is read on the next
        // line.
        setLocatorFromEmail(email);
        LocatorResponse response = postLocatorRequest(locatorUrl, postBody);
        // The email is stored so callers can match the response to the request they made.
        response.setEmail(email);
        lastResponse = response;
        EventPoster.postSticky(LocatorStateEvent.forState(LocatorStateEvent.LocatorState.COMPLETE));
    }

    /**
     * Makes the actual API call to the locator service using a HttpsUrlConnection using the Cert Pinner from
     * PinnedCertStore
     */
    private LocatorResponse postLocatorRequest(String locatorUrl, String postBody) {
        String msg = "\tlocatorUrl: " + locatorUrl;
        msg += "\n\tpostBody: " + postBody;

        LocatorResponse locatorResponse = null;
        try {
            PinnedCertStore certStore = PinnedCertStore.getInstance();
            URL url = new URL(locatorUrl);

            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // Every TLS connection uses the pinned context, so a server certificate outside the
            // store fails the request.
            urlConnection.setSSLSocketFactory(certStore.getContext().getSocketFactory());
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Content-Type", "application/json"); // header

            urlConnection.connect();
            // Because of setDoOutput(true) this request is sent as a POST with the body written
            // here.
            DataOutputStream dataOutputStream = new DataOutputStream(urlConnection.getOutputStream());
            dataOutputStream.writeBytes(postBody);
            dataOutputStream.flush();
            dataOutputStream.close();

            locatorResponse = new LocatorResponse(urlConnection.getResponseCode());
            msg += "\n\tGot response code: " + locatorResponse.getCode();

            locatorResponse.readResponse(urlConnection);
            urlConnection.disconnect();

        } catch (Exception ex) {
        }

        // Any failure before a response code is read yields a response with code -1, never null.
        return locatorResponse == null ? new LocatorResponse(-1) : locatorResponse;
    }

    /**
     * If the email address ends with @live, @dev, or @test, override the default locator settings
     */
    private void setLocatorFromEmail(String email) {
        String msg = "setLocatorFromEmail(): " + email;
        // The override is kept in locatorUrl for every later request too.
        if (!TextUtils.isEmpty(email)) {
            if (email.endsWith("@live")) {
                Toast.makeText(context, "Using the production locator", Toast.LENGTH_SHORT).show();
                locatorUrl = context.getString(R.string.locator_service_url);
                msg += "\n\tOveriding to use production locator: " + locatorUrl;
            } else if (email.endsWith("@dev") || email.endsWith("@test")) {
                Toast.makeText(context, "Using the test locator", Toast.LENGTH_SHORT).show();
                locatorUrl = context.getString(R.string.locator_test_url);
                msg += "\n\tOveriding to use test locator: " + locatorUrl;
            }

        }
    }

    /**
     * Gets the response from the most recent request.
     */
    public LocatorResponse getLastResponse() {
        return lastResponse;
    }

    /**
     * Indicates if this instance can be used to do a locator request.
     */
    public boolean hasLocator() {
        return !TextUtils.isEmpty(this.locatorUrl);
    }

    /**
     * Picks out the second and top level domain of the email address; uses the whole domain if it has
     * no dot and returns an empty string if there is no @
     */
    protected String parseDomain(String uri) {
        String[] tmp = uri.split("@");
        String msg = "parseDomain: uri=" + uri;
        String postBody = "";
        if (tmp.length >= 2) {
            msg += "\n\tsplitting up the domain: " + tmp[1];
            String[] domainParts = tmp[1].split(Pattern.quote("."));
            msg += "\n\tlength: " + domainParts.length;
            // Keeps only the last two labels, so multi-part suffixes like "co.uk" become "co.uk"
            // rather than the full domain.
            if (domainParts.length >= 2) { postBody = domainParts[domainParts.length-2] + "." + domainParts[domainParts.length-1]; }
            else { postBody = tmp[1]; }
        }
        msg += "\n\tReturning: " + postBody;
        return postBody;
    }

    public void reset() {
        lastResponse = null;
        EventPoster.postSticky(LocatorStateEvent.forState(TextUtils.isEmpty(locatorUrl) ? LocatorStateEvent.LocatorState.NOT_SUPPORTED : LocatorStateEvent.LocatorState.IDLE));
    }

    /**
     * Trigger a request for locator data.  Does nothing if already processing a request. Check the response
     * for the same email before using the data.
     */
    public void requestLocator(String email) {
        String msg = "requestLocator(" + email + ")";
        // Only skips while a request is still queued; one already running in handleRequest doesn't
        // block a new one.
        if (handler != null && !handler.hasMessages(messageWhat)) {
            EventPoster.postSticky(LocatorStateEvent.forState(LocatorStateEvent.LocatorState.REQUESTING));
            Message msgObj = handler.obtainMessage(messageWhat, email);
            handler.sendMessage(msgObj);
        }
    }

}
