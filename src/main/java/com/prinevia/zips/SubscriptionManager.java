/*
 * Forwards every query to the SubscriptionBase it was built with. Being active gates
 * hasSubscription, managing and cancelling alike; purchase availability comes from canPurchase,
 * and the login shown is the backend's label. Cancel and refresh change the backend first and only
 * then post its new state, so sticky subscribers always see the value after the change.
 */
package com.prinevia.zips;

import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.subscription.SubscriptionBase;
import com.prinevia.zips.subscription.SubscriptionState2;

/**
 * Answers the screens' subscription questions from the subscription backend it holds. This build
 * has no store billing, so the backend is UnsupportedSubscription: nothing can be bought, managed
 * or cancelled, and nothing is subscribed. The state after a cancel or refresh is posted (sticky
 * SubscriptionState2) for the screens.
 */
public class SubscriptionManager {
    private final SubscriptionBase subscription;

    SubscriptionManager(SubscriptionBase subscription) {
        this.subscription = subscription;
    }

    public SubscriptionState2 getState() {
        return subscription.getState();
    }

    public String getLogin() {
        return subscription.getLabel();
    }

    public boolean hasSubscription() {
        return subscription.isActive();
    }

    public boolean isSubscriptionAvailable() {
        return subscription.canPurchase();
    }

    public boolean canManageSubscription() {
        return subscription.isActive();
    }

    public boolean canCancelSubscription() {
        return subscription.isActive();
    }

    /**
     * Opens the store's subscription screen; there is none without billing.
     */
    public void showSubscriptionScreen(boolean fromSettings) {
    }

    public void cancelSubscription(boolean userRequested) {
        // Nothing is deactivated or posted when no subscription is active, and userRequested is
        // never consulted.
        if (canCancelSubscription()) {
            subscription.deactivate();
            EventPoster.postSticky(getState());
        }
    }

    public void refreshSubscription() {
        // Posts even when refresh changed nothing, so a screen that registers later still gets a
        // current sticky state.
        subscription.refresh();
        EventPoster.postSticky(getState());
    }

    /**
     * A subscription login would come from the store account; without one nothing blocks the
     * other ways of logging in.
     */
    public boolean blocksAutoLogin() {
        return false;
    }
}
