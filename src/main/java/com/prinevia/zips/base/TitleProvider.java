/*
 * Supplies a display title for a context; BaseFragment returns null.
 */
package com.prinevia.zips.base;

import android.content.Context;

public interface TitleProvider {
    CharSequence getTitle(Context context);
}
