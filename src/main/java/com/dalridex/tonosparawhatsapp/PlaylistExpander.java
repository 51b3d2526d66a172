/*
 * Collects tracks as parallel string arrays through chained setters, then build() turns them into
 * AudioItems in one Playlist, expanding each playlist-type track into one item per entry parsed by
 * TrackInfoParser. state moves from PENDING to RUNNING and then to DONE, ERROR or CANCELLED; it is
 * volatile so cancel() from another thread is seen at build's next check.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Builds a Playlist from the track arrays; a playlist-type track is replaced by the entries of that playlist.
public final class PlaylistExpander {
    private final Context context;
    /**
     * Set only by the second constructor; when null, build() uses path as the playlist id.
     */
    private final String id;
    private String ownerClass;
    private String path = "";
    private ExpandPolicy expandPolicy = ExpandPolicy.MANUAL;
    private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    private PlaylistChangeListener repeatMode = PlaylistChangeListener.OFF;
    private final List<String[]> tracks = new ArrayList<String[]>();
    private volatile TaskState state = TaskState.PENDING;

    public PlaylistExpander(Context context) {
        this.context = context;
        this.id = null;
    }

    public PlaylistExpander(String id, String name) {
        this.context = null;
        this.id = id;
        this.ownerClass = name;
    }

    public PlaylistExpander setPath(String path) {
        this.path = path;
        return this;
    }

    public PlaylistExpander setTracks(Context context, int files, int titles, int descs, int types) {
        Resources resources = context.getResources();
        return addTracks(resources.getStringArray(files), resources.getStringArray(titles),
                resources.getStringArray(descs), resources.getStringArray(types));
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descs, String[] types) {
        // The other arrays are read up to files.length, so each must be at least as long or
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < files.length; i++) {
            tracks.add(new String[] { files[i], titles[i], descs[i], types[i] });
        }
        return this;
    }

    public PlaylistExpander setExpandPolicy(ExpandPolicy expandPolicy) {
        this.expandPolicy = expandPolicy;
        return this;
    }

    public PlaylistExpander setShuffleMode(ShuffleMode shuffleMode) {
        this.shuffleMode = shuffleMode;
        return this;
    }

    public PlaylistExpander setRepeatMode(PlaylistChangeListener repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistExpander setOwnerClass(String ownerClass) {
        this.ownerClass = ownerClass;
        return this;
    }

    // Returns null when cancelled or when a playlist could not be read.
    public Playlist build() {
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.RUNNING;
        List<AudioItem> items = new ArrayList<AudioItem>();
        TrackInfoParser parser = new TrackInfoParser(context);
        for (String[] track : tracks) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            // A type name missing from TrackType makes valueOf throw IllegalArgumentException,
            // which build() does not catch.
            TrackType type = TrackType.valueOf(track[3]);
            if (!type.isPlaylist()) {
                // A plain track keeps its file as the uri, with empty artist, album and year.
                items.add(new AudioItem(track[1], track[2], "", "", "", track[0], type));
                continue;
            }
            List<TrackInfo2> entries;
            try {
                entries = parser.parse(path, track[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // One unreadable playlist aborts the whole build and discards items already
                // collected.
                state = TaskState.ERROR;
                return null;
            }
            for (TrackInfo2 entry : entries) {
                // Only the first of an entry's values is used as its uri.
                String uri = (String) entry.entries.get(0);
                // A uri without "://" is an ASSET; one with it, such as an http uri, is a STREAM
                // under a live-stream parent and a FILE otherwise.
                TrackType entryType = uri.indexOf("://") == -1 ? TrackType.ASSET
                        : type.isLiveStream() ? TrackType.STREAM : TrackType.FILE;
                // An untitled entry takes the parent track's title; the description always comes
                // from the parent.
                String title = entry.title.length() > 0 ? entry.title : track[1];
                items.add(new AudioItem(title, track[2], entry.artist, entry.album, entry.year, uri, entryType));
            }
        }
        // Checked again so a cancel during the last track still returns null instead of a
        // playlist.
        if (state == TaskState.CANCELLED) {
            return null;
        }
        state = TaskState.DONE;
        return new Playlist(id != null ? id : path, ownerClass, path, items, expandPolicy, shuffleMode, repeatMode);
    }

    public void cancel() {
        state = TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }
}
