/*
 * Broadcast receiver that holds an Audio44079 owner; its onReceive body is empty, so every
 * broadcast it gets is ignored.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44079$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio44079 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
  }

}
