package com.dalridex.tonosparawhatsapp;

import android.app.Activity;

final class AnalyticsHelper {
    static void start(Activity activity) {
    }
}
