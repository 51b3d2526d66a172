// Stand-in for the Google Mobile Ads SDK type com.google.android.gms.ads.AdRequest; it carries nothing, as no ad is ever asked of a network.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
