package com.prinevia.zips.base;

import androidx.fragment.app.Fragment;

public interface FragmentHost {
    void setNavigationEnabled(boolean enabled);
    int getStackSize();
    boolean isFullScreen();
    void showFragment(final Fragment fragment, boolean addToBackstack);

    /**
     * No-op host returned when no activity exists, so callers never null-check; it reports an
     * empty stack and not full screen.
     */
    class EmptyFragmentHost implements FragmentHost {
        @Override
        public void setNavigationEnabled(boolean enabled) {}

        @Override
        public int getStackSize() { return 0; }

        @Override
        public boolean isFullScreen() { return false; }

        @Override
        public void showFragment(Fragment fragment, boolean addToBackstack) {}
    }
}
