// Stand-in for the Google Mobile Ads SDK type com.google.android.gms.ads.AdListener; no ad is ever delivered, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
