/*
 * Reports external storage as writable only when its state is mounted, and as readable when it is
 * mounted either normally or read-only.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.Environment;

final class NetworkChecker {

    static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
