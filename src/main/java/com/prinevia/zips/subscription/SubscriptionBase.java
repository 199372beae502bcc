/*
 * Sets the contract a subscription backend fulfils, covering state, label, purchase, activation
 * and expiry, with refresh and reset as the lifecycle hooks.
 */
package com.prinevia.zips.subscription;

/**
 * A subscription backend, held by the app's SubscriptionManager.
 */
public abstract class SubscriptionBase
{
	public abstract void refresh();

	public abstract void reset();

	/**
	 * Returns the backend's current SubscriptionState2.
	 */
	public abstract SubscriptionState2 getState();

	public abstract String getLabel();

	public abstract boolean canPurchase();

	public abstract boolean isActive();

	public abstract void activate();

	public abstract void deactivate();

	public abstract boolean isExpired();
}
