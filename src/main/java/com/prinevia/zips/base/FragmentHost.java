/*
 * Operations a fragment needs from its hosting screen: navigation, back-stack size, and
 * full-screen and finishing state. EmptyFragmentHost is a no-op fallback that reports zero and
 * false and is returned by FragmentUtils.getHost when no activity instance exists.
 */
package com.prinevia.zips.base;

import androidx.fragment.app.Fragment;

public interface FragmentHost {
    void goBack(boolean animate);
    int getStackSize();
    boolean isFullScreen();
    void showFragment(final Fragment fragment, boolean addToBackstack);
    boolean isFinishing();

    class EmptyFragmentHost implements FragmentHost {
        @Override
        public void goBack(boolean animate) {}

        @Override
        public int getStackSize() { return 0; }

        @Override
        public boolean isFullScreen() { return false; }

        @Override
        public void showFragment(Fragment fragment, boolean addToBackstack) {}

        @Override
        public boolean isFinishing() { return false; }
    }
}
