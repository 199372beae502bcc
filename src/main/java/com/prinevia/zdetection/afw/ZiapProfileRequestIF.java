/*
 * Callback for one profile request: onProfileLoaded gets the other profile's state, and onError
 * gets the failure.
 */
package com.prinevia.zdetection.afw;

/**
 * Receives the state of the app in the other profile (see ZDetectionInternal.requestZiapProfile).
 * Both methods are called on the main thread.
 */
public interface ZiapProfileRequestIF {
    void onProfileLoaded(ProfileState profileState);

    void onError(Exception e);
}
