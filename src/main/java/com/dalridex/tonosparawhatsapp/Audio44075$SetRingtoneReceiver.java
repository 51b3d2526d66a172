/*
 * Receives broadcasts on behalf of the Audio44075 instance given at construction, and sorts each
 * incoming intent by comparing its action against two fixed action strings.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44075$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio44075 activity;

    public Audio44075$SetRingtoneReceiver(Audio44075 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; calling equals on the constant strings below then just yields
        // false instead of throwing.
        String action = intent.getAction();

        // Neither broadcast triggers any action.
        if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
