/*
 * BaseFragment subclass whose only state is a public, caller-managed stack of fragments.
 */
package com.prinevia.zips.base;

import androidx.fragment.app.Fragment;

import java.util.Stack;

public class FragmentHistory extends BaseFragment {

    public Stack<Fragment> fragments = new Stack<>();

    public FragmentHistory() {
    }

}
