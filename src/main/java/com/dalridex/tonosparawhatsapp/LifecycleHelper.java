/*
 * Static hooks that activities call from their lifecycle callbacks, most forwarding to
 * FallbackAdManager, plus execute(), which runs an ActivityIntentRequest after an interstitial or
 * at once. Both managers are created together on the first onCreate and shared by all later
 * activities.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.widget.LinearLayout;

public final class LifecycleHelper {
    private static FallbackAdManager adManager;
    private static InterstitialAdManager interstitialAdManager;

    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        if(adManager == null) {
            adManager = new FallbackAdManager();
            // The application context keeps this static manager from holding on to the first
            // activity.
            interstitialAdManager = new InterstitialAdManager(activity.getApplicationContext());
        }
        adManager.resetFallbackIndex();
        FallbackAdManager.onActivityCreated(activity);
    }

    public static void onStart(Activity activity) {
        FallbackAdManager.onActivityStarted();
    }

    public static void onResume(Activity activity) {
        FallbackAdManager.onActivityResumed(activity);
    }

    public static void onPause(Activity activity) {
        FallbackAdManager.onActivityPaused(activity);
    }

    public static void onStop(Activity activity) {
        FallbackAdManager.onActivityStopped();
    }

    public static void onDestroy(Activity activity) {
        FallbackAdManager.onActivityDestroyed();
    }

    public static void onBackPressed(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void prepare() {
    }

    public static void execute(Activity activity, ActivityIntentRequest request) {
        // Before the first onCreate, or when no ad is loaded, the request runs immediately.
        if(interstitialAdManager == null || !interstitialAdManager.show(activity, request)) {
            request.run();
        }
    }
}
