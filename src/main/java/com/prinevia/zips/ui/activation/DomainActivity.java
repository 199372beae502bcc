/*
 * Takes a domain typed by the user, asks the app's locator manager to look it up, and follows the
 * lookup through LocatorStateEvent posts while registered between onResume and onPause. A loading
 * overlay shows a spinner while the request runs and hides it when the locator is idle or
 * complete. On completion the manager's last response decides the next step: a success stores the
 * tenant and acceptor and hands off to the Ping or OpenID login manager the response names, while
 * a failure shows an error in the overlay.
 */
package com.prinevia.zips.ui.activation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ui.LoadingOverlay;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.locator.LocatorAuthMethod;
import com.prinevia.zips.locator.LocatorResponse;
import com.prinevia.zips.locator.LocatorStateEvent;
import com.prinevia.zips.locator.LocatorStateEvent.LocatorState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * DomainActivity - enter the domain/email for locator lookup.
 */
public class DomainActivity extends AppCompatActivity
{
    private LoadingOverlay progressView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.z_fade_in_fast, R.anim.z_fade_out_fast);

        setContentView(R.layout.activation_domain_activity);
    }

    private void initViews()
    {
    }

    /**
     * Priority 1 places this subscriber ahead of default-priority subscribers for the same event,
     * and MAIN delivery runs it on the UI thread, which the overlay calls need.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(LocatorStateEvent event)
    {
        String logMessage = "onEvent: " + event;
        LocatorState locatorState = event.getState();

        String stateMessage = "\tlocatorState=" + locatorState;

        if (locatorState == LocatorState.REQUESTING) {
            progressView.showSpinner();
        } else if (locatorState == LocatorState.IDLE) {
            progressView.hide();
        } else if (locatorState == LocatorState.COMPLETE) {
            progressView.hide();

            // The event carries only the state, so the lookup result is read back from the
            // manager's last stored response.
            LocatorResponse response = ZipsApp.getInstance().getLocatorManager().getLastResponse();

            String responseMessage = "\tresponse=" + ( response != null ? response.toString() : "null");

            if ((response != null) && response.isSuccess())
            {
                startSignIn(response);
            }
            else
            {
                // No answer at all is a connection error; an answer without success means the
                // locator does not know the domain.
                progressView.showError(getString((response == null || response.getCode() == -1)
                        ? R.string.activationConnectedError : R.string.locator_domain_unknown));
            }
        }
        // This runs after every state, including REQUESTING and IDLE, not only after completion.
        ZipsApp.getInstance().scheduleStateUpdate();
    }

    /**
     * The domain's tenant and cloud address are kept for the cloud login; the sign-in runs with
     * the identity provider the locator names (Ping OAuth or OpenID), which ends in that login.
     */
    private void startSignIn(LocatorResponse response)
    {
        LocatorAuthMethod method = response.getAuthMethod();
        ZDetectionInternal.setTenantId(response.getTenantId());
        ZDetectionInternal.setAcceptor(response.getAcceptor());
        // Only PING_IDENTITY and OKTA_IDENTITY lead to a login. The Ping manager receives
        // basePath, clientId and clientSecret from the method's params. The OpenID manager
        // receives basePath and clientId, and also takes this activity.
        if (method.getAuthType() == LocatorAuthMethod.LocatorAuthType.PING_IDENTITY)
        {
            ZipsApp.getInstance().getPingManager().startLogin(response.getEmail(), method.getParam("basePath"),
                    method.getParam("clientId"), method.getParam("clientSecret"));
        }
        else if (method.getAuthType() == LocatorAuthMethod.LocatorAuthType.OKTA_IDENTITY)
        {
            ZipsApp.getInstance().getOpenIdSessionManager().requestLogin(this, response.getEmail(),
                    method.getParam("basePath"), method.getParam("clientId"));
        }
        else
        {
            // This app has no user name and password form.
            progressView.showError(getString(R.string.activationFailed));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the register call in onResume, so no locator events reach this screen while
        // it is paused.
        EventPoster.unregister(this);

        if (isFinishing())
        {
            overridePendingTransition(R.anim.z_fade_in_fast, R.anim.z_fade_out_fast);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        EventPoster.register(this);

        findViewById(R.id.locator_next_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                progressView.showSpinner();

                EditText domain = findViewById(R.id.locator_domain);
                ZipsApp.getInstance().getLocatorManager().requestLocator("user@" + domain.getText().toString());
            }
        });

        initViews();
        // The overlay is assigned here, in the same onResume pass that sets the click listener, so
        // it exists before any click can use it.
        progressView = new LoadingOverlay(this, (ViewGroup) findViewById(android.R.id.content));

        findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }
}
