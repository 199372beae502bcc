/*
 * Callback pair through which a token result or its failure is delivered.
 */
package com.prinevia.zips.ui.activation;

public interface ActivationCallback
{
    void onTokenSuccess(String token);

    void onTokenException(Exception e);
}
