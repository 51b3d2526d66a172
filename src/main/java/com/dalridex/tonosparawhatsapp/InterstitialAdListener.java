/*
 * Google Mobile Ads listener for one InterstitialAdManager. It reports load success and failure to
 * the manager. When the ad closes, it restarts audio that was paused for the ad by sending
 * AudioService a play-if-paused intent.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialAdManager manager;

    InterstitialAdListener(InterstitialAdManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onAdClosed() {
        // The finished ad is dropped first, so the manager never reuses a closed interstitial.
        this.manager.interstitialAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Resuming needs both a saved context and the resumeAfterAd flag. Without them, only the
        // cleanup below runs.
        if(context != null && InterstitialHelperBase.resumeAfterAd) {
            InterstitialHelperBase.onAdDismissed(context);
            if(InterstitialHelperBase.resumeItem != null) {
                Intent intent = new Intent("com.dalridex.tonosparawhatsapp.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.dalridex.tonosparawhatsapp.extra.AUDIO_ITEM", InterstitialHelperBase.resumeItem);
                context.startService(intent);
                // The item is cleared after sending, so a later close cannot resume it a second
                // time.
                InterstitialHelperBase.resumeItem = null;
            }
            else {
                InterstitialHelperBase.pausedForAd = false;
            }
        }

        // Cleared whatever branch ran above, so a later close without a newly saved context skips
        // the resume path.
        InterstitialHelperBase.adContext = null;
        this.manager.onInterstitialClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        new StringBuilder("onAdFailedToLoad ").append(errorCode);
        // A failed load still calls onLoadFinished, as a successful load does, before the ad is
        // dropped and the failure is reported.
        this.manager.onLoadFinished();
        this.manager.interstitialAd = null;
        this.manager.onInterstitialFailed();
    }

    @Override
    public final void onAdLoaded() {
        this.manager.onLoadFinished();
    }
}
