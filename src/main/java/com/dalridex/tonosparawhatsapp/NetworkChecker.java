package com.dalridex.tonosparawhatsapp;

import android.os.Environment;

final class NetworkChecker {

    static boolean isDownloadAllowed() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isWifiConnected() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
