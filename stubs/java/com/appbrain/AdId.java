/*
 * Stand-in for the AppBrain SDK (an ad service, not rebuilt here): only the members the app calls.
 */
package com.appbrain;

public class AdId {
    public static final AdId LEVEL_COMPLETE = new AdId();
}
