/*
 * Holds a reference to an Audio44073 activity and accepts broadcasts, but onReceive takes no
 * action on any intent.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio44073$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio44073 activity;

    public Audio44073$SetRingtoneReceiver(Audio44073 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
