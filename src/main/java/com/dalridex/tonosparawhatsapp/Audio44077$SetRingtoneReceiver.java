/*
 * Sorts incoming broadcasts by intent action into a ringtone-set case and an error case, and holds
 * the Audio44077 instance it was built with.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44077$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio44077 activity;
    
    public Audio44077$SetRingtoneReceiver(final Audio44077 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Calling equals on the constant means an intent with no action matches neither branch
        // rather than throwing.
        if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
