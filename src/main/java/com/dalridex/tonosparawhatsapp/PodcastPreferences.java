/*
 * Reads the playback mode stored by name in the default shared preferences, falling back to
 * STREAM; a stored name not in PlaybackMode makes valueOf throw IllegalArgumentException.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PodcastPreferences {
    private static final String PLAYBACK_MODE = "playback_mode";

    public static PlaybackMode getPlaybackMode(Context context) {
        String mode = PreferenceManager.getDefaultSharedPreferences(context).getString(PLAYBACK_MODE, PlaybackMode.STREAM.name());
        return PlaybackMode.valueOf(mode);
    }
}
