/*
 * Refreshes the cache display through the static Audio44077.updateCacheDisplay on every broadcast,
 * whatever its action or extras.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44077$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio44077 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Audio44077.updateCacheDisplay();
    }
}
