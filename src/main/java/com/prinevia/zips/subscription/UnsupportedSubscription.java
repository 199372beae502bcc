/*
 * Subscription used where subscriptions are not supported: getState always reports NOT_SUPPORTED,
 * every boolean query returns false, the label is empty, and refresh, reset, activate and
 * deactivate do nothing.
 */
package com.prinevia.zips.subscription;

public class UnsupportedSubscription extends SubscriptionBase
{
	@Override
	public void refresh()
	{

	}

	@Override
	public void reset()
	{

	}

	@Override
	public SubscriptionState2 getState()
	{
		return SubscriptionState2.NOT_SUPPORTED;
	}

	@Override
	public String getLabel()
	{
		return "";
	}

	@Override
	public boolean canPurchase()
	{
		return false;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public void activate()
	{

	}

	@Override
	public void deactivate()
	{

	}

	@Override
	public boolean isExpired()
	{
		return false;
	}
}
