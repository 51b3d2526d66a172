/*
 * Kinds of playable source, each tagged by whether it is a playlist and whether it is a live
 * stream: STREAM_PLAYLIST is both, ASSET and FILE are neither.
 */
package com.dalridex.tonosparawhatsapp;

public enum TrackType {
    ASSET(false, false),
    FILE(false, false),
    PLAYLIST(true, false),
    STREAM(false, true),
    STREAM_PLAYLIST(true, true);

    private final boolean playlist;
    private final boolean liveStream;

    TrackType(boolean playlist, boolean liveStream) {
        this.playlist = playlist;
        this.liveStream = liveStream;
    }

    public boolean isAsset() {
        return this == ASSET;
    }

    public boolean isPlaylist() {
        return playlist;
    }

    public boolean isLiveStream() {
        return liveStream;
    }
}
