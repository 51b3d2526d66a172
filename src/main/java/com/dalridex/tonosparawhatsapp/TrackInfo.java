/*
 * Immutable holder of six tag strings, any of which may be null; empty() always returns one shared
 * all-null instance, so callers can compare against it by reference.
 */
package com.dalridex.tonosparawhatsapp;

public final class TrackInfo {
    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);
    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getYear() {
        return this.year;
    }
}
