/*
 * Turns the RiskFlags from Zcloud.getCollectables into two lists of localized labels, published
 * through LiveData for the privacy screen. Each load reads the flags afresh, so a later call
 * reflects changed flags. For the same flags, each of the six flag-driven labels lands in exactly
 * one of the two lists. The not-collected list also always starts with four fixed categories.
 */
package com.prinevia.zips.ui.menu.privacy;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.assacnetworks.zips.R;
import com.prinevia.riskflags.RiskFlags;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.ZipsApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrivacyViewModel extends ViewModel {

    private final MutableLiveData<List<String>> collectedItems = new MutableLiveData<>();
    private final MutableLiveData<List<String>> notCollectedItems = new MutableLiveData<>();

    private Context getAppContext() {
        return ZipsApp.getContext();
    }

    public void loadCollectedItems() {
        List<String> items = new ArrayList<>();
        // The order of the checks sets the display order, and getValid decides the location entry.
        // Example: with only the device info and carrier flags set, the list is [device, carrier].
        RiskFlags riskFlags = Zcloud.getCollectables();

        if (riskFlags.hasDeviceInfo()) {
            items.add(getAppContext().getString(R.string.privacy_policy_device));
        }
        if (riskFlags.getValid()) {
            items.add(getAppContext().getString(R.string.privacy_policy_location));
        }
        if (riskFlags.hasInstalledApps()) {
            items.add(getAppContext().getString(R.string.privacy_policy_installed_apps));
        }
        if (riskFlags.hasCarrier()) {
            items.add(getAppContext().getString(R.string.privacy_policy_carrier));
        }
        if (riskFlags.hasNetworkInfo()) {
            items.add(getAppContext().getString(R.string.privacy_policy_wifi));
        }
        if (riskFlags.hasSiteInsightUrls()) {
            items.add(getAppContext().getString(R.string.privacy_policy_insight_url));
        }
        // Publishes the list through setValue.
        collectedItems.setValue(items);
    }

    public void loadNotCollectedItems() {
        RiskFlags riskFlags = Zcloud.getCollectables();
        // The four fixed labels go first. With the same flags as above, this list also gets the
        // location, installed_apps, wifi and insight_url labels, eight items in all.
        List<String> items = new ArrayList<>(Arrays.asList(
                getAppContext().getString(R.string.privacy_policy_browsing_history),
                getAppContext().getString(R.string.privacy_policy_contacts_email_documents),
                getAppContext().getString(R.string.privacy_policy_passwords),
                getAppContext().getString(R.string.privacy_policy_pictures_videos)
        ));
        if (!riskFlags.hasDeviceInfo()) {
            items.add(getAppContext().getString(R.string.privacy_policy_device));
        }
        if (!riskFlags.getValid()) {
            items.add(getAppContext().getString(R.string.privacy_policy_location));
        }
        if (!riskFlags.hasInstalledApps()) {
            items.add(getAppContext().getString(R.string.privacy_policy_installed_apps));
        }
        if (!riskFlags.hasCarrier()) {
            items.add(getAppContext().getString(R.string.privacy_policy_carrier));
        }
        if (!riskFlags.hasNetworkInfo()) {
            items.add(getAppContext().getString(R.string.privacy_policy_wifi));
        }
        if (!riskFlags.hasSiteInsightUrls()) {
            items.add(getAppContext().getString(R.string.privacy_policy_insight_url));
        }
        // setValue must run on the main thread. That holds here, since the fragment's click
        // handlers and onCreate call these loads.
        notCollectedItems.setValue(items);
    }

    public LiveData<List<String>> getCollectedItems() {
        return collectedItems;
    }
    public LiveData<List<String>> getNotCollectedItems() {
        return notCollectedItems;
    }
}
