/*
 * Playback modes, stored in preferences by name; STREAM is the only one.
 */
package com.dalridex.tonosparawhatsapp;

public enum PlaybackMode {
    STREAM
}
