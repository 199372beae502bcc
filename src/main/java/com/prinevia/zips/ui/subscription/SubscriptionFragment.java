/*
 * Inflates the subscription layout with no parent and no further setup, and asks the host to hide
 * the top bar.
 */
package com.prinevia.zips.ui.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.assacnetworks.zips.R;
import com.prinevia.zips.base.BaseFragment;

public class SubscriptionFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_fragment, null);

        return view;
    }

    @Override
    public boolean shouldShowTopbar() {
        return false;
    }
}
