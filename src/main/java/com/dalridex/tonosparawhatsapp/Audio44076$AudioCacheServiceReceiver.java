package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Inner subclass of BroadcastReceiver for use with the AudioCacheService.
 * 
 * The receiver is notified of AudioCacheService events in its onReceive() method.
 */
public class Audio44076$AudioCacheServiceReceiver
extends BroadcastReceiver
{
  Audio44076 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    activity.updateCacheDisplay();
  }
}
