package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;

final class InterstitialAdManager {
    InterstitialAd interstitialAd;
    private ActivityIntentRequest pendingRequest;

    InterstitialAdManager(Context context) {
        super();
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdListener(new InterstitialAdListener(this));
    }

    boolean show(Activity activity, ActivityIntentRequest request) {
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
        this.onInterstitialClosed();
    }

    void onInterstitialClosed() {
        ActivityIntentRequest request = this.pendingRequest;
        this.pendingRequest = null;
        if(request != null) {
            request.run();
        }
    }
}
