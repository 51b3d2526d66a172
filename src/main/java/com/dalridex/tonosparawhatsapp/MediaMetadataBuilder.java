/*
 * Collects six optional text fields of a track through chained setters, each returning the same
 * builder, and build() passes them in a fixed order to the TrackInfo constructor. Fields never set
 * stay null, and one builder can be built more than once, each time giving a new TrackInfo with
 * its current values.
 */
package com.dalridex.tonosparawhatsapp;

public final class MediaMetadataBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public MediaMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public MediaMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    public MediaMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    public MediaMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    public MediaMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    public MediaMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    public TrackInfo build() {
        return new TrackInfo(this.title, this.artist, this.album, this.year, this.duration, this.genre);
    }
}
