// Stand-in for an ad network SDK adapter: the SDK is not part of this app, so it never has an ad to show.
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class ExtraNetwork5 extends FallbackNetwork {
    public ExtraNetwork5() {
        super();
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    public final boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showInView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean showBanner(Activity activity, ViewGroup group, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final int getViewId() {
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }
}
