// Stand-in for the analytics service, which this app has turned off: nothing is tracked.
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;

final class AnalyticsHelper {
    static void start(Activity activity) {
    }
}
