/*
 * Defers an activity launch: the activity and intent are captured at construction, and
 * startActivity runs only when run is called by whatever receives this Runnable.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.content.Intent;

final class ActivityIntentRequest implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityIntentRequest(Activity activity, Intent intent) {
        super();
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.activity.startActivity(this.intent);
    }
}
