/*
 * Keeps one interstitial ad from Google Mobile Ads loaded and uses it to gate an
 * ActivityIntentRequest: show() stores the request, asks AudioService to pause, and displays the
 * ad. The stored request runs from onInterstitialClosed or onInterstitialFailed, and a fresh ad is
 * requested at construction and after every close.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

final class InterstitialAdManager {
    InterstitialAd interstitialAd;
    private ActivityIntentRequest pendingRequest;
    private final Context context;
    private final InterstitialAdListener listener = new InterstitialAdListener(this);

    InterstitialAdManager(Context context) {
        super();
        this.context = context;
        this.loadAd();
    }

    private void loadAd() {
        this.interstitialAd = new InterstitialAd(this.context);
        this.interstitialAd.setAdListener(this.listener);
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    boolean show(Activity activity, ActivityIntentRequest request) {
        // Returning false without storing the request lets the caller run it directly.
        if(this.interstitialAd == null || !this.interstitialAd.isLoaded()) {
            return false;
        }

        this.pendingRequest = request;
        InterstitialHelperBase.adContext = activity.getApplicationContext();
        InterstitialHelperBase.resumeAfterAd = true;
        activity.startService(new Intent("com.dalridex.tonosparawhatsapp.audio.action.PAUSE_IF_PLAYING", null, activity, AudioService.class));
        this.interstitialAd.show();
        return true;
    }

    void onLoadFinished() {
    }

    void onInterstitialFailed() {
        this.runPendingRequest();
    }

    void onInterstitialClosed() {
        this.loadAd();
        this.runPendingRequest();
    }

    private void runPendingRequest() {
        ActivityIntentRequest request = this.pendingRequest;
        // Cleared before running, so a second callback can never run the same request twice.
        this.pendingRequest = null;
        if(request != null) {
            request.run();
        }
    }
}
