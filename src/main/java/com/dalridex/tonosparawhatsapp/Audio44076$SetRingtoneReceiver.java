package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Inner subclass of BroadcastReceiver for use with the SetRingtoneService.
 * 
 * The receiver is notified of SetRingtoneService events in its onReceive() method.
 */
public class Audio44076$SetRingtoneReceiver
extends BroadcastReceiver
{
  final Audio44076 activity;

  public Audio44076$SetRingtoneReceiver(Audio44076 activity)
  {
    this.activity = activity;
  }

  /**
   * Handles SetRingtoneService event notifications.
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    }
    else if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR".equals(action))
    {
    }
  }
}
