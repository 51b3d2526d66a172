package com.dalridex.tonosparawhatsapp;

final class AnalyticsSettings {
    static void load() {
    }
}
