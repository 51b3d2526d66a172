// Stand-in for the analytics service, which this app has turned off: nothing is tracked.
package com.dalridex.tonosparawhatsapp;

final class AnalyticsSettings {
    static void load() {
    }
}
