package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class FallbackNetwork {
    FallbackListener listener;
    boolean isFallback;

    void onActivityCreated(Activity activity) {
    }

    void onActivityResumed(Activity activity) {
    }

    void onActivityPaused(Activity activity) {
    }

    protected abstract boolean isReady();

    public abstract boolean showInterstitial(Activity activity);

    protected abstract boolean showInView(Activity activity, View view);

    public abstract boolean showBanner(Activity activity, ViewGroup group, AdContainer adContainer);

    protected abstract int getViewId();

    protected abstract int getLayoutId();
}
