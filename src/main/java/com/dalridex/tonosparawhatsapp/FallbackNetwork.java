/*
 * Base for ad network adapters in which every lifecycle hook does nothing and every show method
 * returns false, so a subclass that overrides nothing never reports an ad as shown.
 */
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

    protected boolean isReady() {
        return false;
    }

    public boolean showInterstitial(Activity activity) {
        return false;
    }

    protected boolean showInView(Activity activity, View view) {
        return false;
    }

    public boolean showBanner(Activity activity, ViewGroup group, AdContainer adContainer) {
        return false;
    }

    /**
     * Both id getters default to 0, a value Android never assigns to a resource.
     */
    protected int getViewId() {
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }
}
