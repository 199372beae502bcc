/*
 * Turns system broadcasts, content changes, bus events and detection-engine callbacks into bus
 * events, and recomputes the threat classification on a private background thread. The constructor
 * starts that thread, listens for package removals and subscribes the instance to EventPoster;
 * registerObserver adds a watch on the provider's threat URI. Each trigger posts
 * RefreshThreatEvent. Its subscriber collapses bursts into one pending classifier run, and that
 * run posts a sticky ThreatEvent only when the result differs from the current sticky one.
 * onThreat decides whether to show a popup, and onThreatMitigation removes the notification and
 * announces the mitigation.
 */
package com.prinevia.zips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.prinevia.zdetection.afw.ProfileState;
import com.prinevia.zdetection.afw.ZiapProfileRequestIF;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.AppUninstalledEvent;
import com.prinevia.zips.events.model.ClearDataEvent;
import com.prinevia.zips.events.model.DetectionStateChangedEvent;
import com.prinevia.zips.events.model.NetworkEvent;
import com.prinevia.zips.events.model.RefreshThreatEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.events.model.ThreatMitigatedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class ThreatEventManager implements ThreatCallback, ThreatMitigationCallback {

	/**
	 * Set to true by registerObserver even when the registration threw, so a failed registration
	 * is not retried by later calls.
	 */
	private boolean registered = false;
	final Context context;
	/**
	 * Serial worker for classifyRunnable; it is started before getLooper is read, because
	 * HandlerThread.getLooper returns null for a thread that has not started.
	 */
	private final HandlerThread backgroundThread;
	private final Handler backgroundHandler;

	ThreatEventManager(Context context) {
		this.context = context;
		backgroundThread = new HandlerThread("ThreatHandler:backgroundThread");
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());


		// register uninstall
		final IntentFilter filter = new IntentFilter();
		// Package broadcasts carry a "package:" data URI, and a filter without a matching data
		// scheme would not match intents that have data.
		filter.addDataScheme("package");
		// On SDK 26 and up this listens for ACTION_PACKAGE_FULLY_REMOVED; below that it uses
		// ACTION_PACKAGE_REMOVED, which is also broadcast when an app is being replaced by an
		// update.
		filter.addAction((Build.VERSION.SDK_INT >= 26) ? Intent.ACTION_PACKAGE_FULLY_REMOVED : Intent.ACTION_PACKAGE_REMOVED);

		context.registerReceiver(uninstallReceiver, filter);
		// Subscribes the onEvent methods after backgroundHandler is assigned, because the
		// RefreshThreatEvent subscriber posts to it.
		EventPoster.register(this);
	}

	/**
	 * Repeat calls do nothing; the true flag also delivers changes to URIs below the threats-apps
	 * URI.
	 */
	void registerObserver() {
		if (!registered) {
			try {
				context.getContentResolver()
						.registerContentObserver(
								ZDetectionProvider.getContentUriThreatsApps(context),
								true, contentObserver);
			} catch (Exception e) {
				log("  init: " + e);
			}
		}
		registered = true;
	}

	boolean isRegistered() {
		return registered;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this manager, and
	 * onChange runs on that thread.
	 */
	private final ContentObserver
	        contentObserver =
	        new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					super.onChange(selfChange, uri);
					log("  ThreatLog - ContentObserver:onChanged:" + uri);
					EventPoster.post(RefreshThreatEvent.getInstance());
				}
			};

	/**
	 * Receiver to catch uninstalled package
	 */
	private final BroadcastReceiver
	        uninstallReceiver =
	        new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent.getData() != null) {
						// For data "package:com.other.app", the scheme-specific part is
						// "com.other.app".
						String pkg = intent.getData().getEncodedSchemeSpecificPart();
						log("  uninstallListener: " + pkg);

						EventPoster.post(AppUninstalledEvent.of(pkg));
						EventPoster.post(RefreshThreatEvent.getInstance());
					}
				}
			};


	/**
	 * Refreshes threats when the engine switches into the detecting state.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(DetectionStateChangedEvent action) {
		log("\tonEvent:" + action.toString());

		if ((action.getNewState() != null && action.getNewState().engineState == ZEngineState.DETECTING)) {
			// A refresh happens only on the transition into DETECTING, not on repeated DETECTING
			// updates. The first transition has no previous state.
			if (action.getPreviousState() == null || action.getPreviousState().engineState != ZEngineState.DETECTING) {
				EventPoster.post(RefreshThreatEvent.getInstance());
			}
		}
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
	public void onEvent(RefreshThreatEvent action) {
		log("\tonEvent:" + action.toString());

		// Removing first means that while a run is queued or executing, any number of refresh
		// events leave at most one further run pending; a run already in progress is not
		// interrupted.
		backgroundHandler.removeCallbacks(classifyRunnable);
		backgroundHandler.post(classifyRunnable);
	}

	/**
	 * The menu's "clear log", confirmed: every stored threat is deleted and the classification redone.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(ClearDataEvent action) {
		// The delete runs before the refresh is posted, so the following classification reads the
		// emptied store.
		ThreatUtil.deleteAllThreats(context);
		EventPoster.post(RefreshThreatEvent.getInstance());
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEvent(NetworkEvent action) {
		log("\tonEvent:" + action.toString());

		EventPoster.post(RefreshThreatEvent.getInstance());
	}

	private final Runnable
	classifyRunnable =
	        new Runnable() {
				@Override
				public void run() {
					log("threatClassifierRunnable-->");
					// Runs only on backgroundThread, so classifications never overlap.
					ThreatClassifier classifier = new ThreatClassifier(context);
					ThreatClassification threatClassification = classifier.calculateThreats();

					// postSticky would replace the sticky event and notify every subscriber, so an
					// unchanged result (sameAs) skips the post and its redundant notifications.
					ThreatEvent stickyEvent = (ThreatEvent) EventPoster.getSticky(ThreatEvent.class);
					if (stickyEvent!=null && stickyEvent.getThreat().sameAs(threatClassification)) {
						log("\tBypassing posting to bus since ZipsThreatClassification is the same as the sticky object");
					} else {
						EventPoster.postSticky(ThreatEvent.of(threatClassification));
					}
				}
			};


	@Override
	public void onThreat(Uri contentUri, final Threat threat) {
		log("onThreat: received new threat=" + threat.getHumanThreatName() + " type=" + threat.getHumanThreatType());

		if (threat.isAlertVisible()) {
            /* If a work profile is configured and the current user isn't the work profile */
            if (ZDetectionInternal.isWorkProfileConfigured() && !ZDetectionInternal.isWorkProfile() &&
                    /* and the threat is neither root related nor an application threat */
                    threat.getThreatType() != ThreatType.RUNNING_AS_ROOT &&
                    threat.getThreatCategory() != ThreatCategory.APPLICATION) {
                /* Then check whether the work profile is already detecting */
                ZDetectionInternal.requestZiapProfile(new ZiapProfileRequestIF() {
                    @Override
                    public void onProfileLoaded(ProfileState state) {
                        // A popup appears only when the work profile's engine is not DETECTING;
                        // onError below also shows it, so a failed profile lookup still alerts.
                        if (state.getEngineState() != ZEngineState.DETECTING) {
                            ZipsApp.getInstance().showThreatPopup(threat);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        ZipsApp.getInstance().showThreatPopup(threat);
                    }
                });
            } else {
                ZipsApp.getInstance().showThreatPopup(threat);
            }
		}

		// The classification is refreshed here only while the app is showing; otherwise it waits
		// for the next trigger.
		if (ZipsApp.getInstance().isAppShowing()) {
			EventPoster.post(RefreshThreatEvent.getInstance());
		}
	}

	@Override
	public void onThreatMitigation(Uri contentUri, Threat threat) {
		log("onThreatMitigation: " + threat.getHumanThreatName() + " type=" + threat.getHumanThreatType());

		ZipsApp.getInstance().removeThreatNotification(threat);

		// The notification is removed before subscribers hear of the mitigation.
		EventPoster.post(ThreatMitigatedEvent.of(threat));
	}

	static void log(String msg, Object... args) {
	}
}
