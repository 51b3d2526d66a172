/*
 * Callback for loaded track info; the implementations here treat a null result as missing info.
 */
package com.dalridex.tonosparawhatsapp;

public interface TrackInfoListener {
    void onTrackInfoLoaded(TrackInfo info);
}
