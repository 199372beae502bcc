/*
 * Runs the activation screen. It offers QR code, Microsoft and domain sign-in buttons, and starts
 * a cloud login from one of several sources: a scanned code, a deep-link token, a stored license
 * JWT or a work-profile request. Errors are shown with a retry or register button. refreshState is
 * the hub, called from onResume, on becoming visible, on detection-state changes, on activation
 * deep links and on network events while the UI state is DISCONNECT_WIFI; it picks a handler from
 * the cloud and error state. Sticky events on EventPoster carry the UI state, pending deep links
 * and subscription errors between screens. Subscriptions live only between onResume and onPause,
 * and loadingOverlay is rebuilt in each onResume.
 */
package com.prinevia.zips.ui.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.assacnetworks.zips.R;
import com.prinevia.config.ConfigController;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.afw.ProfileState;
import com.prinevia.zdetection.afw.ZiapProfileRequestIF;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.subscription.SubscriptionState2;
import com.prinevia.zips.prefs.NetworkUtil;
import com.prinevia.zips.prefs.ZipsValues;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.DetectionStateChangedEvent;
import com.prinevia.zips.events.model.ForcedLogoutEvent;
import com.prinevia.zips.events.model.NetworkEvent;
import com.prinevia.zips.events.model.OAuthResultEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.intune.InTuneState;
import com.prinevia.zips.ui.LoadingOverlay;
import com.prinevia.zips.ui.activation.camerax.CameraActivity;
import com.prinevia.zips.ui.menu.AdvancedDetailsActivity;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.ui.util.UrlHelper;
import com.prinevia.zips.ui.util.ViewFadeUtils;
import com.prinevia.zips.ui.util.ZipsUriParser;
import com.prinevia.zlog.ZLog;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Passed to BarcodeLicenseTask with the scanned value. onTokenSuccess logs in when the token
 * parses as an activation URI, and onTokenException shows the failure and clears the license key.
 */
public class ActivationFragment extends BaseFragment implements ActivationCallback {
	/**
	 * Acceptor statistic captured when a reactivation starts; handleLoggedOut compares it with the
	 * new license's acceptor to decide whether stored threats are wiped.
	 */
	private String previousAcceptor = "";
	private View qrCodeButton;
	private View microsoftButton;
	private View helpButton;
	private View domainButton;
	/**
	 * Static, so the raw QR value from the camera result outlives a fragment instance;
	 * attemptLogin consumes it once and sets it back to null.
	 */
	private static String barcodeValue;
	private TextView messageText;
	/**
	 * True when the permission checker's requested list contains CAMERA; gates the QR button
	 * listeners in onCreateView and handleCloudRunning.
	 */
	private boolean cameraPermitted = true;
	private LoadingOverlay loadingOverlay;
	private View reactivateButton;
	private TextView reactivateText;
	private View welcomeContainer;
	private TextView eulaText;

	/**
	 * Activation deep link held across a logout: reactivateClickListener stores it and logs out,
	 * and handleLoggedOut logs in with it and resets it to null. Null means no reactivation is
	 * pending.
	 */
	private ZipsUriParser licenseToken;
	/**
	 * Limits the MDM failure message to one showing per fragment instance.
	 */
	private boolean mdmErrorShown = false;

	private View activateButtons;
	private View linkMessage;

	/**
	 * Shared by the Microsoft, QR code and domain buttons, branching on the clicked view's id.
	 */
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click starts a new attempt, so any earlier error state is cleared before it.
			ZDetectionInternal.resetErrorState();

			if (v.getId() == microsoftButton.getId()) {
				logMessage("Microsoft Activation clicked.");
				loadingOverlay.showSpinner();
				ZipsApp.getInstance().getIntuneManager().startLogin();

				ZipsApp.getInstance().getIntuneManager().requestToken();
			} else if (v.getId() == qrCodeButton.getId()) {
				logMessage("QR Code Activation clicked.");

				final String url = getString(R.string.registration_url);
				// With an ended subscription and a non-empty registration URL, the QR button opens
				// the purchase page instead of the scanner.
				final boolean purchase = getActivationState() == SetUIEvent.SUBSCRIPTION_ENDED && !TextUtils.isEmpty(url);

				if (purchase) {
					new UrlHelper(getContext(), false, false).openUrl(url);
					// The forced logout is posted one second after the URL has been opened.
					v.postDelayed(() -> EventPoster.post(ForcedLogoutEvent.of(true)), 1000);
				} else if (getActivationState() == SetUIEvent.SUBSCRIPTION_ENDED || getActivationState() == SetUIEvent.SUBSCRIPTION_ERROR || getActivationState() == SetUIEvent.DISCONNECT_WIFI) {
					ZipsApp.getInstance().getLicenseManager().clear();
					ZipsApp.getInstance().getLicenseManager().reset();
					ZipsApp.getInstance().restartApp();
				} else {
                    // A license JWT already in config is used directly; the camera scanner opens
                    // only when there is none.
                    if (ConfigController.hasLicense()) {
                        loadingOverlay.showSpinner();
                        ZipsValues.putString("activation_method", "ACTIVATION_JWT");

                        ZDetectionInternal.loginWithLicenseJWT(
                            getContext(),
                            ConfigController.getLicenseJWT(), "");
                    } else {
                        loadingOverlay.showSpinner();
                        // Request code 9001 is matched in onActivityResult, which stores the
                        // scanned value; the refreshState from the following onResume hands it to
                        // attemptLogin.
                        startActivityForResult(new Intent(getActivity(), CameraActivity.class), 9001);
                    }
				}
			} else if (v.getId() == domainButton.getId()) {
				logMessage("Domain Activation clicked.");
				startActivity(new Intent(getActivity(), DomainActivity.class));
			}
		}
	};

	/**
	 * Set on the loading overlay in onResume, so it runs when the overlay's error view is clicked;
	 * it cancels the pending login and makes the buttons usable again.
	 */
	private final View.OnClickListener errorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logMessage("Error click");

			// Only AUTH_FAILED discards the stored license key and license data; every other error
			// keeps them for another try.
			if (ZDetectionInternal.getDetectionState().errorState == ZErrorState.AUTH_FAILED) {
				ConfigController.clearLicenseKey(getContext());
				ZipsApp.getInstance().getLicenseManager().clear();
			}

			// Intune state, login attempt and error state are all reset, so the next refreshState
			// does not route back into the old failure.
			ZipsApp.getInstance().getIntuneManager().setState(InTuneState.State.CANCELLED);
			ZDetectionInternal.cancelLoginAttempt(getContext());
			ZDetectionInternal.resetErrorState();
			loadingOverlay.hide();

			hideButtons();
		}
	};

	/**
	 * Attached to the retry/register button, and in handleCloudRunning's reactivation view also to
	 * the QR button. With retry support it repeats the QR button's purchase or restart logic;
	 * without it, it starts a reactivation with the pending deep link.
	 */
	private final View.OnClickListener reactivateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			logMessage("reActivateClickListener");
			if (FeatureFlags.supportsRetry(getContext())) {
				logMessage("Activate/Retry Button clicked..");
				final String url = getString(R.string.registration_url);
				final boolean purchase = getActivationState() == SetUIEvent.SUBSCRIPTION_ENDED && !TextUtils.isEmpty(url);

				if (purchase) {
					new UrlHelper(getContext(), false, false).openUrl(url);
					v.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventPoster.post(ForcedLogoutEvent.of(true));
						}
					}, 1000);
				} else if (getActivationState() == SetUIEvent.SUBSCRIPTION_ENDED || getActivationState() == SetUIEvent.SUBSCRIPTION_ERROR || getActivationState() == SetUIEvent.DISCONNECT_WIFI) {
					ZipsApp.getInstance().getLicenseManager().clear();
					ZipsApp.getInstance().getLicenseManager().reset();
					// Posted sticky, so getActivationState reads SPLASH rather than the old
					// blocking state.
					EventPoster.postSticky(SetUIEvent.SPLASH);
					ZipsApp.getInstance().restartApp();
				}
			} else {
				loadingOverlay.showSpinner();
				// Saved before the logout so handleLoggedOut can tell whether the new license
				// belongs to another acceptor.
				previousAcceptor = ZipsStatistics.getStat("STAT_CURRENT_ACCEPTOR");

				licenseToken = EventPoster.getSticky(ZipsUriParser.class);
				// An activation link is taken off the sticky bus and kept in licenseToken. The
				// logout's state change then reaches handleLoggedOut through refreshState when
				// errorState is LOGGED_OUT.
				if (licenseToken != null && licenseToken.isActivationUri()) {
					EventPoster.removeSticky(licenseToken);
					ZDetectionInternal.logout(getContext());
				} else {
					// Anything else is not a reactivation, so no logout is started.
					licenseToken = null;
				}
			}
		}
	};

	/**
	 * A long press on the logo fades in the hidden advanced view, and a click on that view opens
	 * AdvancedDetailsActivity. onCreateView attaches it only when accessibility is off.
	 */
	private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		private void openAdvanced(@NonNull View view) {
			view.getContext().startActivity(new Intent(getActivity(), AdvancedDetailsActivity.class));
		}

		@Override
		public boolean onLongClick(View view) {
			View advancedView = null;
			if (getActivity() != null) {
				advancedView = getActivity().findViewById(R.id.activation_advanced);
			}

			if (advancedView != null && advancedView.getVisibility() != View.VISIBLE) {
				ViewFadeUtils.fadeIn(getActivity().findViewById(R.id.activation_advanced), 250);
				advancedView.setOnClickListener((v) -> openAdvanced(v));
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	/**
	 * Dims and disables the four buttons while a login is in progress; prepareLogin and
	 * showAuthenticating call it.
	 */
	private void showButtons() {
		ViewFadeUtils.dimAndDisable(qrCodeButton);
		ViewFadeUtils.dimAndDisable(microsoftButton);
		ViewFadeUtils.dimAndDisable(domainButton);
		ViewFadeUtils.dimAndDisable(helpButton);
	}

	/**
	 * Restores the four buttons to full opacity and enabled state when an attempt ends or no login
	 * can start.
	 */
	private void hideButtons() {
		ViewFadeUtils.undimAndEnable(qrCodeButton);
		ViewFadeUtils.undimAndEnable(microsoftButton);
		ViewFadeUtils.undimAndEnable(domainButton);
		ViewFadeUtils.undimAndEnable(helpButton);
	}

	/**
	 * UI state from the sticky SetUIEvent, or ACTIVATION when none has been posted, so callers
	 * never get null.
	 */
	@NonNull
	private SetUIEvent getActivationState() {
		SetUIEvent msg = EventPoster.getSticky(SetUIEvent.class);
		if (msg != null) {
			return msg;
		}
		return SetUIEvent.ACTIVATION;
	}

	/**
	 * INVISIBLE keeps the buttons' layout space, unlike GONE.
	 */
	private void makeButtonsInvisible() {
		qrCodeButton.setVisibility(View.INVISIBLE);
		microsoftButton.setVisibility(View.INVISIBLE);
		domainButton.setVisibility(View.INVISIBLE);
		helpButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Passes the help screen one flag per method button, each true when that button is visible.
	 */
	private void openHelp(@NonNull View view) {
		Intent initHelp = new Intent(getActivity(), ActivationHelpActivity.class);

		initHelp.putExtra("domain", domainButton.getVisibility() == View.VISIBLE);
		initHelp.putExtra("microsoft", microsoftButton.getVisibility() == View.VISIBLE);
		initHelp.putExtra("qrcode", qrCodeButton.getVisibility() == View.VISIBLE);
		startActivity(initHelp);
	}

	/**
	 * Requests the Ziap profile and logs in from it. An activation token logs in with the JWT,
	 * using the MDM id when present and the device id otherwise. Without a token but with an id
	 * and a tenant, the acceptor and ids are stored and an auto-login is queued. In every other
	 * case, and on error, the spinner is hidden and the buttons restored.
	 */
	private void requestZiapProfile() {
		prepareLogin();

		ZDetectionInternal.requestZiapProfile(new ZiapProfileRequestIF() {
			@Override
			public void onProfileLoaded(ProfileState ziapProfile) {
				boolean retry = false;
				if (ziapProfile.isEnrollPersonal()) {
					boolean availableID = true;
					ZDetectionInternal.setAppContext(ZipsApp.getInstance().getApplicationContext());

					// For example, an empty token and MDM id with a device id and tenant id
					// present takes the auto-login branch; an empty tenant id ends with
					// availableID false.
					if (ziapProfile.getActivationToken().length() > 0) {
						String id;

						if (!TextUtils.isEmpty(ziapProfile.getMdmId())) {
							id = ziapProfile.getMdmId();
						} else {
							id = ziapProfile.getDeviceId();
						}

						ZipsValues.putString("activation_method", "ACTIVATION_ENTERPRISE_SHARED");
						ZDetectionInternal.loginWithLicenseJWT(getContext(), ziapProfile.getActivationToken(), id);
					} else if ((ziapProfile.getMdmId().length() > 0 || ziapProfile.getDeviceId().length() > 0)
							&& ziapProfile.getTenantId().length() > 0) {
						ZDetectionInternal.setAcceptor(ziapProfile.getAcceptor());
						ZDetectionInternal.setDeviceId(ziapProfile.getDeviceId());
						ZDetectionInternal.setMdmId(ziapProfile.getMdmId());
						ZDetectionInternal.setTenantId(ziapProfile.getTenantId());

						ZipsValues.putString("activation_method", "ACTIVATION_ENTERPRISE_SHARED");
						ZDetectionInternal.queueAutoLoginPath(getContext());
					} else {
						availableID = false;
					}
					// True only when a login was started; then the spinner and dimmed buttons stay
					// until its state change arrives.
					retry = (availableID);
				}
				if (!retry) {
					loadingOverlay.hide();
					hideButtons();
				}
			}

			@Override
			public void onError(Exception e) {
				logMessage("\tException: " + e);
				loadingOverlay.hide();
				hideButtons();
			}
		});
	}

	private void showAuthenticating() {
		loadingOverlay.showSpinner();
		showButtons();
	}


	/**
	 * Maps the error state to a message; LOGGED_OUT shows nothing. AUTH_FAILED and LICENSE_INVALID
	 * also clear the stored activation method, and these two plus connection, limit and expiry
	 * errors clear the license key after the message. Any other error keeps the key and shows one
	 * of three things: the Intune error, a sticky SubscriptionState2 message or a generic code
	 * message.
	 */
	private void handleError(final DetectionState detectionState) {
		final String ui = "processError(): " + detectionState;
		String errorMessage = "";

		if (detectionState.errorState == ZErrorState.LOGGED_OUT) {
			/* Only spinner */
		} else {
			if (detectionState.errorState == ZErrorState.AUTH_FAILED) {
				ZipsValues.putString("activation_method", "");
				errorMessage = getString(R.string.activationFailed);
			} else if (detectionState.errorState == ZErrorState.LICENSE_INVALID) {
				ZipsValues.putString("activation_method", "");
				errorMessage = getString(R.string.activationInvalid);
			} else if (detectionState.errorState == ZErrorState.CONNECTION_ERROR) {
				errorMessage = getString(R.string.activationConnectedError);
			} else if (detectionState.errorState == ZErrorState.LICENSE_LIMIT_EXCEEDED) {
				errorMessage = getString(R.string.activationLimitReached);
			} else if (detectionState.errorState == ZErrorState.LICENSE_EXPIRED) {
				errorMessage = getString(R.string.activationExpired);
			} else {
				if (ZipsApp.getInstance().getIntuneManager().getState() == InTuneState.State.ERROR) {
					showMessage(ZipsApp.getInstance().getIntuneManager().getErrorMessage());
				}
				// A sticky subscription state takes priority over the generic code message, and a
				// state not listed below shows nothing.
				final SubscriptionState2 error = EventPoster.getSticky(SubscriptionState2.class);
				if (error != null) {
					if (error == SubscriptionState2.COULDNT_LOAD) {
						errorMessage = getString(R.string.carrier_not_supported);

					} else if (error == SubscriptionState2.ACTIVATION_EXPIRED) {
						errorMessage = getString(R.string.activationExpired);

					} else if (error == SubscriptionState2.ACTIVATION_FAILED || error == SubscriptionState2.DEACTIVATION_FAILED) {
						errorMessage = getString(R.string.activationFailed);

					} else if (error == SubscriptionState2.INVALID) {
						errorMessage = getString(R.string.subscription_ended);
					} else {
						return;
					}
				} else {
					if (detectionState.errorState == ZErrorState.LOGIN_CANCELLED) {
						return;
					}
					// Formats the error state's name into the generic error-code string.
					errorMessage = String.format(getString(R.string.error_code_), detectionState.errorState);
				}
				// Other errors keep the stored license key
				showMessage(errorMessage);
				return;
			}
			showMessage(errorMessage);
			// Reached only for the five errors named above.
			ConfigController.clearLicenseKey(getContext());
		}
	}

	/**
	 * Second half of a reactivation. With licenseToken set, it clears the old user data and ids,
	 * stores the new token as the license key and wipes threats and the malware scan date if the
	 * acceptor changed. It then logs in with the token and resets licenseToken. With no pending
	 * token it falls back to attemptLogin.
	 */
	private void handleLoggedOut() {
		try {
			if (licenseToken != null) {
				Zcloud.clearUserData();
				ZDetectionInternal.setMdmId("");
				ZDetectionInternal.setDeviceId("");
				ZDetection.setLicenseKey(getContext(), "".getBytes());
				ZDetection.setLicenseKey(getContext(), licenseToken.getToken().getBytes());
				final String oldAcceptor = "\tOld Acceptor: " + previousAcceptor;
				final String newAcceptor = "\tNew Acceptor: " + ConfigController.getAcceptor();

				// For example, a previous acceptor A and a new acceptor B delete all threats and
				// reset the acceptor statistic; A and A keep them.
				if (!TextUtils.equals(previousAcceptor, ConfigController.getAcceptor())) {
					ThreatUtil.deleteAllThreats(getContext());

					ZipsStatistics.setStat("STAT_CURRENT_ACCEPTOR", "");

					// Last malware scan date needs to be reset.
					if (ZDetectionInternal.getAppContext() != null) {
						ZDetectionInternal.getAppContext().getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE).edit().clear().apply();
					}
				}
			}
		} catch (Exception e) {
			final String exception = "\tException: " + e;
		}
		if (licenseToken != null) {
			prepareLogin();

			ZipsValues.putString("activation_method", "ACTIVATION_JWT");
			ZDetectionInternal.loginWithLicenseJWT(getContext(), licenseToken.getToken(), licenseToken.getMdmId());
			licenseToken = null;
		} else {
			attemptLogin();
		}
	}

	/**
	 * Leaves only the QR button visible and enabled. The MDM failure message shows once, and only
	 * when the error state is LOGIN_CANCELLED.
	 */
	private void showMdmError() {
		makeButtonsInvisible();
		ViewFadeUtils.fadeIn(qrCodeButton);
		ViewFadeUtils.undimAndEnable(qrCodeButton);

		if (!mdmErrorShown && ZipsApp.getInstance().getDetectionState().errorState == ZErrorState.LOGIN_CANCELLED) {
			mdmErrorShown = true;
			showMessage(getString(R.string.activationMdmFailed, getString(R.string.app_name)));
		}
	}

	/**
	 * Picks the login source in order. Without a stored license it tries a scanned barcode (via
	 * BarcodeLicenseTask), then an activation deep link, then the work-profile request, and
	 * otherwise shows the MDM error or idle buttons. With a license, only a deep link carrying a
	 * different token starts a login; no link hides the spinner and restores the buttons.
	 */
	private void attemptLogin() {
		final ZipsUriParser zipsSchemeHelper;
		if (!ConfigController.hasLicense()) {
			final String barcode = "\tbarcodeValue: " + barcodeValue;
			if (barcodeValue != null) {
				prepareLogin();
				new BarcodeLicenseTask(barcodeValue, this).execute();
				// Cleared so the same scan is not submitted twice.
				barcodeValue = null;
				return;
			}

			zipsSchemeHelper = EventPoster.getSticky(ZipsUriParser.class);
			if (zipsSchemeHelper != null && zipsSchemeHelper.isActivationUri()) {
				// Removing the sticky link consumes it; the login at the end of the method uses
				// it.
				EventPoster.removeSticky(zipsSchemeHelper);

			} else if (ZDetectionInternal.isWorkProfileConfigured() && ZDetectionInternal.isPersonalProfile()) {
				requestZiapProfile();
				return;
			} else {
				if (ZDetectionInternal.getShowMdmError()) {
					showMdmError();
					return;
				} else {
					hideButtons();
					return;
				}
			}
		} else {
			zipsSchemeHelper = EventPoster.getSticky(ZipsUriParser.class);
			if (zipsSchemeHelper != null && zipsSchemeHelper.isActivationUri()) {
				EventPoster.removeSticky(zipsSchemeHelper);

				// The link's token equals the stored license JWT, so no login is started.
				if (TextUtils.equals(zipsSchemeHelper.getToken(), ConfigController.getLicenseJWT()))
					return;
			} else {
				hideButtons();
				loadingOverlay.hide();
				return;
			}
		}

		// Only reached with zipsSchemeHelper holding an activation link, since every other branch
		// returns.
		prepareLogin();
		ZipsValues.putString("activation_method", "ACTIVATION_JWT");
		ZDetectionInternal.loginWithLicenseJWT(getContext(), zipsSchemeHelper.getToken(), zipsSchemeHelper.getMdmId());
	}

	/**
	 * With the cloud running, a pending activation link whose token or MDM id differs from the
	 * current ones puts the screen into a reactivation prompt. The prompt shows the warning text
	 * and the retry button, and rewires the QR button to reactivation. Otherwise the screen moves
	 * on by posting SetUIEvent.DASHBOARD.
	 */
	private void handleCloudRunning() {
		final ZipsUriParser zipsSchemeHelper = EventPoster.getSticky(ZipsUriParser.class);
		final String schemeHelper = "\tzipsSchemeHelper: " + zipsSchemeHelper;

		boolean regMode = zipsSchemeHelper != null && zipsSchemeHelper.isActivationUri();
		if (regMode) {
			final String fid = "\t ZDetectionInternal.getMdmId(getContext()):" + ZDetectionInternal.getMdmId(getContext());
			final String urlId = "\t zipsSchemeHelper.getMdmId():" + ZDetectionInternal.getMdmId(getContext());

			// A link with the same JWT and the same MDM id as the current activation is treated as
			// no link.
			if (TextUtils.equals(ConfigController.getLicenseJWT(), zipsSchemeHelper.getToken()) && TextUtils.equals(ZDetectionInternal.getMdmId(getContext()), zipsSchemeHelper.getMdmId())) {
				regMode = false;
			}
		}

		if (regMode) {
			loadingOverlay.hide();
			messageText.setText(R.string.activation_warning);
			messageText.setVisibility(View.VISIBLE);
			reactivateButton.setVisibility(View.VISIBLE);
			qrCodeButton.setVisibility(View.GONE);
			domainButton.setVisibility(View.GONE);
			microsoftButton.setVisibility(View.GONE);
			welcomeContainer.setVisibility(View.GONE);
			helpButton.setVisibility(View.GONE);

			linkMessage.setVisibility(View.INVISIBLE);

			if (cameraPermitted)
				qrCodeButton.setOnClickListener(reactivateClickListener);
			domainButton.setVisibility(View.GONE);
		} else {
			messageText.setText("");
			messageText.setVisibility(View.INVISIBLE);
			prepareLogin();
			EventPoster.post(SetUIEvent.DASHBOARD);
		}
	}

	/**
	 * Routes on cloud state. RUNNING goes to handleCloudRunning and AUTHENTICATING to the spinner.
	 * NOT_RUNNING is checked against the sticky UI state, then Intune errors, LOGGED_OUT and other
	 * errors. Any other cloud state does nothing. A null state, or NOT_RUNNING with NO_ERROR or
	 * LOGIN_CANCELLED, falls through to attemptLogin.
	 */
	private void refreshState() {
		final DetectionState detectionState = ZipsApp.getInstance().getDetectionState();
		final String state = "\tDetectionState: " + detectionState;
		if (detectionState != null) {
			final ZCloudState cloudState = detectionState.cloudState;
			if (cloudState == ZCloudState.RUNNING) {
				handleCloudRunning();
				return;

			} else if (cloudState == ZCloudState.AUTHENTICATING) {
				showAuthenticating();
				return;

			} else if (cloudState == ZCloudState.NOT_RUNNING) {
				final SetUIEvent state2 = getActivationState();
				String errorMessage = "";
				if (state2 == SetUIEvent.SUBSCRIPTION_ERROR) {
					errorMessage = getString(R.string.activationFailed);
					showMessage(errorMessage);
					return;

				} else if (state2 == SetUIEvent.DISCONNECT_WIFI) {
					// Once Wi-Fi is off, the license is wiped and the app restarted. While it is
					// connected, the message names the current SSID, and each NetworkEvent repeats
					// the check.
					if (!NetworkUtil.isWifiConnected(getContext())) {
						ZipsApp.getInstance().getLicenseManager().clear();
						ZipsApp.getInstance().getLicenseManager().reset();
						prepareLogin();
						ZipsApp.getInstance().restartApp();
						return;
					} else {
						errorMessage = getString(R.string.disconnect_from_S_wifi, WifiHelper.getCurrentSSID(getContext()));
					}
					showMessage(errorMessage);
					return;

				} else if (state2 == SetUIEvent.SUBSCRIPTION_ENDED) {
					errorMessage = getString(R.string.activationExpired);
					showMessage(errorMessage);
					return;
				}

				if (ZipsApp.getInstance().getIntuneManager().getState() == InTuneState.State.ERROR) {
					errorMessage = ZipsApp.getInstance().getIntuneManager().getErrorMessage();
					showMessage(errorMessage);
					return;
				} else if (detectionState.errorState == ZErrorState.LOGGED_OUT) {
					handleLoggedOut();
					return;
				}

				// LOGIN_CANCELLED is kept out of handleError, so a cancelled login falls through
				// to attemptLogin.
				if (detectionState.errorState != ZErrorState.NO_ERROR
						&& detectionState.errorState != ZErrorState.LOGIN_CANCELLED) {
					handleError(detectionState);
					return;
				}
			} else {
				return;
			}
		}
		attemptLogin();
	}

	/**
	 * Without retry support, the overlay shows the error and a click on it runs
	 * errorClickListener. With retry support, the message replaces the buttons and welcome text.
	 * The reactivate button then reads register when the subscription ended and retry otherwise.
	 */
	private void showMessage(@NonNull String message) {
		if (!FeatureFlags.supportsRetry(getContext())) {
			loadingOverlay.showError(message);
		} else {

			loadingOverlay.hide();
			messageText.setText(message);
			messageText.setVisibility(View.VISIBLE);
			qrCodeButton.setVisibility(View.GONE);
			domainButton.setVisibility(View.GONE);
			microsoftButton.setVisibility(View.GONE);
			welcomeContainer.setVisibility(View.GONE);
			helpButton.setVisibility(View.GONE);

			reactivateButton.setVisibility(View.VISIBLE);
			reactivateText.setText(getString(getActivationState() == SetUIEvent.SUBSCRIPTION_ENDED ? R.string.register : R.string.retry));
			reactivateButton.setBackgroundColor(getResources().getColor(R.color.login_button_color));

			linkMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Busy state set before each login call; the spinner stays until a state event or error hides
	 * it.
	 */
	private void prepareLogin() {
		showButtons();
		loadingOverlay.showSpinner();
	}

	protected void logMessage(@NonNull final String message, @Nullable final Object... args) {
		ZLog.i("ActivationFragment:" + message, args);
	}

	/**
	 * A token that does not parse as an activation URI is reported as invalid through
	 * onTokenException. A valid one logs in with the application context, but only while the
	 * fragment is resumed.
	 */
	@Override
	public void onTokenSuccess(String token) {
		final String tokenSuccess = "onTokenSuccess: " + token;
		ZipsUriParser uriHelper = new ZipsUriParser(token);

		if (uriHelper.isActivationUri()) {
			if (isResumed()) {
				loadingOverlay.showSpinner();

				ZipsValues.putString("activation_method", "ACTIVATION_JWT");
				ZDetectionInternal.loginWithLicenseJWT(ZipsApp.getInstance().getApplicationContext(), uriHelper.getToken(), uriHelper.getMdmId());
			}
		} else {
			onTokenException(new Exception(getString(R.string.activationInvalid)));
		}
	}

	/**
	 * An IOException is shown as a connection problem, and any other exception as an invalid
	 * activation. The license key is cleared even when the fragment is not resumed.
	 */
	@Override
	public void onTokenException(Exception e) {
		final String tokenError = "onTokenException: " + e;
		if (isResumed()) {
			ViewFadeUtils.undimAndEnable(activateButtons);
			showMessage(e instanceof IOException ? ZipsApp.getInstance().getString(R.string.activationConnectedError) : ZipsApp.getInstance().getString(R.string.activationInvalid));
		}
		ConfigController.clearLicenseKey(ZipsApp.getInstance().getApplicationContext());
	}

	/**
	 * Only request 9001 is handled here. Result code 0 with data stores the raw value, and any
	 * other code drops it; attemptLogin submits it on the next refreshState.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9001) {
			if (resultCode == 0) {
				if (data != null) {
					barcodeValue = data.getStringExtra("barcode_raw_value");
					final String value = "\tQR value: " + barcodeValue;
				}
			} else {
				barcodeValue = null;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean shouldShowTopbar() {
		return false;
	}

	/**
	 * Finds the views and wires the listeners by feature switch. The QR listener is set only when
	 * the camera is permitted or QR licensing is enabled. The Microsoft button appears only when
	 * Intune is available, the domain button only when enabled, and the EULA text until it is
	 * accepted. The logo long press is attached only when accessibility is off. Restricted
	 * activation finally hides domain, QR and help, overriding the earlier choices.
	 */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragView = inflater.inflate(R.layout.activation_fragment, null);

		cameraPermitted = new ZPermissionChecker(ZipsApp.getInstance().getApplicationContext()).getRequestedPermissions().contains("android.permission.CAMERA");
		activateButtons = fragView.findViewById(R.id.activate_buttons);
		qrCodeButton = fragView.findViewById(R.id.qr_code_button);

		//noinspection ConstantConditions
		if (!cameraPermitted && !ZipsApp.getInstance().getLicenseManager().isQrCodeEnabled()) {
			// With neither camera nor QR-code licensing, the QR button is faded out.
			ViewFadeUtils.fadeOut(qrCodeButton);
		}

		microsoftButton = fragView.findViewById(R.id.microsoft_button);
		if (ZipsApp.getInstance().getIntuneManager().isAvailable()) {
			microsoftButton.setOnClickListener(buttonClickListener);
			microsoftButton.setVisibility(View.VISIBLE);
		} else {
			microsoftButton.setVisibility(View.GONE);
		}

		domainButton = fragView.findViewById(R.id.domain_button);
		//noinspection ConstantConditions
		if (ZipsApp.getInstance().getDomainActivation().isEnabled()) {
			domainButton.setOnClickListener(buttonClickListener);
		} else {
			domainButton.setVisibility(View.GONE);
		}

		linkMessage = fragView.findViewById(R.id.activation_link_message);

		reactivateButton = fragView.findViewById(R.id.reactivate_button);
		reactivateButton.setOnClickListener(reactivateClickListener);
		reactivateButton.setVisibility(View.GONE);
		reactivateText = fragView.findViewById(R.id.reactivate_text);

		eulaText = fragView.findViewById(R.id.eula_terms);
		//noinspection ConstantConditions
		if (!ZipsApp.getInstance().getEulaManager().isEulaAccepted()) {
			eulaText.setVisibility(View.VISIBLE);
			eulaText.setText(ZipsApp.getInstance().getEulaManager().getEulaText(getContext()));
			eulaText.setMovementMethod(LinkMovementMethod.getInstance()); // support underlined link
		} else {
			eulaText.setVisibility(View.GONE);
		}

		helpButton = fragView.findViewById(R.id.activation_help);
		helpButton.setOnClickListener(fragVieww -> openHelp(fragVieww));

		messageText = (TextView) fragView.findViewById(R.id.activation_message);
		welcomeContainer = fragView.findViewById(R.id.welcome_message_container);

		if (ZipsApp.getInstance().isAccessibilityEnabled()) {
			TextView welcome = welcomeContainer.findViewById(R.id.welcome);
			TextView welcomeSubtext = welcomeContainer.findViewById(R.id.welcome_subtext);
			if (welcome != null && welcomeSubtext != null) {
				// With accessibility on, the welcome container reads both texts as one
				// description.
				welcomeContainer.setContentDescription(welcome.getText() + " " + welcomeSubtext.getText());
			}
		} else {
			View logoView;
			logoView = fragView.findViewById(R.id.input_logo);
			logoView.setOnLongClickListener(longClickListener);
			logoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}

		if (cameraPermitted || ZipsApp.getInstance().getLicenseManager().isQrCodeEnabled()) {
			qrCodeButton.setOnClickListener(buttonClickListener);
		}

		//noinspection ConstantConditions
		if (ZipsApp.getInstance().isActivationRestricted()) {
			domainButton.setVisibility(View.GONE);
			qrCodeButton.setVisibility(View.GONE);
			helpButton.setVisibility(View.GONE);
		}
		return fragView;
	}

	/**
	 * While a purchase or cancellation runs, the spinner shows and the retry button is disabled;
	 * any other subscription state hides the spinner and re-enables the button.
	 */
	@Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
	public void onEvent(@NonNull SubscriptionState2 state) {
		final String event = "onEvent: " + state;

		if (state == SubscriptionState2.CANCELLING || state == SubscriptionState2.PURCHASING) {
			loadingOverlay.showSpinner();
			reactivateButton.setEnabled(false);
		} else {
			loadingOverlay.hide();
			reactivateButton.setEnabled(true);
		}
	}

	/**
	 * Only activation deep links re-run refreshState; other links are ignored here.
	 */
	@Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
	public void onEvent(@NonNull ZipsUriParser deepLinkSchemeHelper) {
		final String event = "onEvent: " + deepLinkSchemeHelper;
		if (deepLinkSchemeHelper.isActivationUri()) {
			refreshState();
		}
	}

	/**
	 * The end of a sign-in with the domain's identity provider (DomainActivity): its user and ID
	 * token log in to the cloud, and a failed sign-in shows as a failed activation. Sticky, so a
	 * result that came while this screen was away is taken when it returns.
	 */
	@Subscribe(sticky = true, priority = 1, threadMode = ThreadMode.MAIN)
	public void onEvent(@NonNull OAuthResultEvent result) {
		EventPoster.removeSticky(result);
		if (result.hasErrorFlag()) {
			showMessage(getString(R.string.activationFailed));
		} else if (TextUtils.isEmpty(result.getEmail())) {
			// Ping's token answer names no user; its user info does, as a further result.
			ZipsApp.getInstance().getPingManager().requestUserInfo();
		} else {
			prepareLogin();
			ZDetectionInternal.loginWithToken(getContext(), result.getEmail(), result.getIdToken());
		}
	}

	@Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
	public void onEvent(@NonNull DetectionStateChangedEvent event) {
		final String msg = "onEvent: " + event;
		refreshState();
	}

	/**
	 * Network changes matter only while the UI state is DISCONNECT_WIFI.
	 */
	@Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
	public void onEvent(@NonNull NetworkEvent networkEvent) {
		final String event = "onEvent: " + networkEvent;

		if (getActivationState() == SetUIEvent.DISCONNECT_WIFI) {
			refreshState();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			refreshState();
		}
	}

	/**
	 * Events posted while paused are not delivered here; sticky ones are picked up again by
	 * onResume's register and refreshState.
	 */
	@Override
	public void onPause() {
		super.onPause();
		EventPoster.unregister(this);
	}

	/**
	 * The overlay is built before register because register delivers a sticky OAuthResultEvent at
	 * once, and that handler calls showMessage or prepareLogin, which use the overlay.
	 */
	@Override
	public void onResume() {
		super.onResume();

		loadingOverlay = new LoadingOverlay(getActivity(), (ViewGroup) getView());
		loadingOverlay.setErrorClickListener(errorClickListener);

		EventPoster.register(this);

		refreshState();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The overlay is null if the fragment stops without ever having resumed.
		if (loadingOverlay != null) {
			loadingOverlay.hide();
		}
	}
}
