/*
 * Stand-in for the AppBrain SDK (an ad service, not rebuilt here): only the members the app calls.
 */
package com.appbrain;

public interface InterstitialListener {
    void onPresented();

    void onClick();

    void onDismissed(boolean clicked);

    void onAdLoaded();

    void onAdFailedToLoad(InterstitialError error);

    enum InterstitialError {
        NO_FILL
    }
}
