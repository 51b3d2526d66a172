/*
 * Static flags shared around interstitial display; onAdDismissed only clears resumeAfterAd and
 * ignores its context argument.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;

class InterstitialHelperBase {
    static Context adContext;
    static boolean resumeAfterAd;
    static boolean pausedForAd;
    static AudioItem resumeItem;

    static void onAdDismissed(Context context) {
        resumeAfterAd = false;
    }
}
