/*
 * Decides which tutorials apply to the device, keeps each one's status in a private "tutorials"
 * preferences file keyed by the type's name, and launches ZipsTutorialActivity.
 * getSupportedTutorials picks types from feature checks. getPendingTutorials narrows that list to
 * types whose stored status is PENDING, and a type with nothing saved counts as pending.
 * recordResult saves a status before notifying listeners, so a pending query made from a listener
 * already sees the change.
 */
package com.prinevia.zips.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ChromeUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ui.tutorial.ZipsTutorialActivity;

import java.util.ArrayList;
import java.util.List;

public class TutorialManager
{
	/**
	 * Created lazily on the first addListener call and null until then, which is why recordResult
	 * and removeListener check for null.
	 */
	private List<TutorialListener> listeners;

	/**
	 * Always false on Chrome OS; otherwise follows the STAT_PHISHING_URL_SHARING statistic, which
	 * defaults to false.
	 */
	private boolean isPhishingShareEnabled(Context context)
	{
		if(ChromeUtil.isChromeOs(context))
			return false;

		boolean phishingShareEnabled = ZipsStatistics.getBooleanStat("STAT_PHISHING_URL_SHARING", false);
		return phishingShareEnabled;
	}

	private boolean isWorkProfile()
	{
		return ZDetectionInternal.isWorkProfile();
	}

	public void addListener(TutorialListener listener)
	{
		if(listeners == null)
			listeners = new ArrayList<>();
		listeners.add(listener);
	}

	public Intent createTutorialIntent(Context context, boolean showExitDialog, TutorialType type)
	{
		Intent intent = new Intent(context, ZipsTutorialActivity.class);
		// NEW_TASK lets this intent be started from a context that is not an activity, such as the
		// application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("showExitDialog", showExitDialog);
		// The type is sent as its ordinal, so reordering TutorialType changes which tutorial the
		// activity receives.
		intent.putExtra("tutorialType", type.ordinal());
		return intent;
	}

	public List<TutorialType> getPendingTutorials(Context context)
	{
		List<TutorialType> result = new ArrayList<>();

		// While accessibility is enabled, no tutorial is reported as pending.
		if(ZipsApp.getInstance().isAccessibilityEnabled())
			return result;

		SharedPreferences pref = context.getSharedPreferences("tutorials", Context.MODE_PRIVATE);
		List<TutorialType> supportedList = getSupportedTutorials(context);

		for(TutorialType currentType : supportedList)
		{
			String status = pref.getString(currentType.name(), TutorialStatus.PENDING.name());

			// valueOf throws if a stored string is not the name of a TutorialStatus constant.
			if(TutorialStatus.valueOf(status) == TutorialStatus.PENDING)
			{
				result.add(currentType);
			}
		}

		return result;
	}

	public List<TutorialType> getSupportedTutorials(Context context)
	{
		List<TutorialType> list = new ArrayList<TutorialType>();

		if(isPhishingShareEnabled(context))
		{
			list.add(TutorialType.SITE_INSIGHT);
		}

		// AFW_PERSONAL needs both a work profile and shared activation data.
		if(isWorkProfile() && ZDetectionInternal.getShareActivationData())
		{
			list.add(TutorialType.AFW_PERSONAL);
		}

		return list;
	}

	public void recordResult(Context context, TutorialType type, TutorialStatus status)
	{
		SharedPreferences pref = context.getSharedPreferences("tutorials", Context.MODE_PRIVATE);
		pref.edit().putString(type.name(), status.name()).apply();

		if(listeners != null)
		{
			// A copy is iterated, so a listener may remove itself from inside onResult.
			for(TutorialListener listener : new ArrayList<>(listeners))
			{
				listener.onResult(type, status);
			}
		}
	}

	/**
	 * Returns the same list as getSupportedTutorials, without regard to stored status.
	 */
	public List<TutorialType> getAvailableTutorials(Context context)
	{
		return getSupportedTutorials(context);
	}

	public void setTutorialStatus(Context context, TutorialType type, TutorialStatus status)
	{
		recordResult(context, type, status);
	}

	public void start(Context context, boolean showExitDialog, TutorialType type)
	{
		startTutorial(context, showExitDialog, type);
	}

	public void removeListener(TutorialListener listener)
	{
		if(listeners != null)
			listeners.remove(listener);
	}

	public void startTutorial(Context context, boolean showExitDialog, TutorialType type)
	{
		// Does nothing while the tutorial activity is already visible or when context is null, so
		// a second tutorial screen is not launched on top of the first.
		if(!ZipsTutorialActivity.visible && context != null)
		{
			Intent tutorialIntent = createTutorialIntent(context, showExitDialog, type);
			if(tutorialIntent != null)
				context.startActivity(tutorialIntent);
		}
	}
}
