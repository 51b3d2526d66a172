/*
 * Receiver built with its Audio44083 owner, which it splits incoming intents by action into a
 * ringtone-set case and an error case.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44083$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio44083 owner;
	
    public Audio44083$SetRingtoneReceiver(Audio44083 owner) {
		this.owner = owner;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Calling equals on the literal keeps a null action from throwing; any other action
        // matches neither branch.
        if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR".equals(action)) {
		}
    }
}
