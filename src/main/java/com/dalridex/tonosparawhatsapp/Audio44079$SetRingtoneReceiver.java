/*
 * Receives broadcasts for an Audio44079 owner and branches on the intent's action to tell a
 * ringtone-set result from an error; neither branch runs any code.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44079$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio44079 owner;

	public Audio44079$SetRingtoneReceiver(final Audio44079 owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Calling equals on the constant string means a null action does not throw; it simply
		// matches neither branch.
		if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
		}
		else if ("com.dalridex.tonosparawhatsapp.SetRingtoneService.ERROR".equals(action)) {
		}

	}
}
