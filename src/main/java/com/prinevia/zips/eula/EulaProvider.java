/*
 * Contract for reading the license-agreement state and getting its link text and body for display.
 */
package com.prinevia.zips.eula;

import android.content.Context;
import android.text.Spanned;

public interface EulaProvider {
    boolean isEulaAccepted();

    Spanned getEulaText(Context context);

    boolean shouldShowEulaNotification();

    String getEulaBody(Context context);
}
