package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the Play and Pause menu options whenever the audio cache service broadcasts.
 */
public class Audio44075$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio44075 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
