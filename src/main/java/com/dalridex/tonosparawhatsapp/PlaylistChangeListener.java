/*
 * Repeat setting read by Playlist: none, the current track, or all tracks.
 */
package com.dalridex.tonosparawhatsapp;

public enum PlaylistChangeListener {
    OFF, ONE_TRACK, ALL_TRACKS
}
