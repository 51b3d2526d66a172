/*
 * Mutable holder for one track's tag fields and a list of entries, tied to a TrackInfoParser. All
 * text fields start empty rather than null.
 */
package com.dalridex.tonosparawhatsapp;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo2 {
    final TrackInfoParser owner;
    String title;
    String artist;
    String album;
    String year;
    List entries;

    private TrackInfo2(TrackInfoParser owner) {
        super();
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.year = "";
        this.entries = new ArrayList();
    }

    /**
     * The byte is ignored; it gives package code access because the one-argument constructor is
     * private.
     */
    TrackInfo2(TrackInfoParser owner, byte marker) {
        this(owner);
    }
}
