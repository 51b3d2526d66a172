/*
 * Broadcast receiver tied to an Audio44083 instance through a package-visible field, which nothing
 * here sets; incoming broadcasts are received and ignored.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44083$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio44083 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
