/*
 * Fragment base that keeps the host activity's top bar in step with the fragment's lifecycle. When
 * the activity is created it shows or hides the bar (view topbar_bg) according to
 * shouldShowTopbar. On both activity creation and resume it shows the nested action_container only
 * when hidesTopbar is true or the host from FragmentUtils reports full screen. Subclasses change
 * this by overriding the two boolean hooks. Each view lookup goes through the current activity and
 * does nothing when the activity or a view is absent.
 */
package com.prinevia.zips.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.assacnetworks.zips.R;

public class BaseFragment extends Fragment implements TitleProvider {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (shouldShowTopbar()) {
            showTopbar();
        } else {
            hideTopbar();
        }

        // The same check runs again in onResume, so the action container is refreshed whenever the
        // fragment returns to the foreground, not only on first creation.
        if (hidesTopbar() || FragmentUtils.getHost().isFullScreen()) {
            showActionContainer();
        } else {
            hideActionContainer();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object across configuration changes, and the
        // second call opts it into options-menu callbacks.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (hidesTopbar() || FragmentUtils.getHost().isFullScreen()) {
            showActionContainer();
        } else {
            hideActionContainer();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adds a placeholder entry so the bundle is never empty when the superclass saves into it.
        if (outState.isEmpty()) {
            outState.putBoolean("bug:fix", true);
        }
        super.onSaveInstanceState(outState);
    }

    private void hideActionContainer() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View topbarContainer = activity.findViewById(R.id.topbar_bg);
        if (topbarContainer == null) {
            return;
        }

        // Looked up inside the top bar view, not the whole activity, so it only matches a
        // container nested in topbar_bg.
        View actionContainer = topbarContainer.findViewById(R.id.action_container);
        if (actionContainer != null) {
            actionContainer.setVisibility(View.GONE);
        }
    }

    private void showActionContainer() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View topbarContainer = activity.findViewById(R.id.topbar_bg);
        if (topbarContainer == null) {
            return;
        }
        
        View actionContainer = topbarContainer.findViewById(R.id.action_container);
        if (actionContainer != null) {
            actionContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public CharSequence getTitle(Context context) { return null; }

    /**
     * Defaults: the top bar is shown, and the action container is shown only in full-screen mode.
     */
    public boolean shouldShowTopbar() { return true; }
    public boolean hidesTopbar() { return false; }
    
    public void hideTopbar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View topbarContainer = activity.findViewById(R.id.topbar_bg);
        if (topbarContainer != null) {
            topbarContainer.setVisibility(View.GONE);
            // Clickability is toggled together with visibility, so a hidden bar does not take
            // clicks.
            topbarContainer.setClickable(false);
        }
    }

    public void showTopbar() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        View topbarContainer = activity.findViewById(R.id.topbar_bg);
        if (topbarContainer != null) {
            topbarContainer.setVisibility(View.VISIBLE);
            topbarContainer.setClickable(true);
        }
    }

}
