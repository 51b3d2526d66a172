/*
 * Reads and writes one Playlist as a JSON object with its id, name, folder, three mode names,
 * currentIndex, a timestamp and an items array of seven string fields per track. load() replaces
 * the held playlist and save() writes the held one, so toPlaylist() returns whichever was last
 * loaded or passed to the constructor. state is public and volatile, so another thread can set
 * CANCELLED, which load() checks before and after reading.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

// Stores a Playlist as JSON in the app's files directory.
public final class PlaylistFile {
    public volatile TaskState state = TaskState.PENDING;
    /**
     * Milliseconds since the epoch, taken from the file on load or set to the write time on save.
     */
    public long timestamp;
    private Playlist playlist;

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    public void load(Context context, String filename) throws IOException {
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        StringBuilder text = new StringBuilder();
        try {
            // openFileInput reads from the app's private files directory; a missing file throws
            // FileNotFoundException, which marks ERROR and is rethrown.
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            state = TaskState.ERROR;
            throw e;
        }
        // A cancel during reading skips parsing and leaves any earlier playlist in place.
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            JSONObject json = new JSONObject(text.toString());
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Every key is required: a missing one throws JSONException, and an unknown source
                // name makes valueOf throw IllegalArgumentException.
                items.add(new AudioItem(item.getString("title"), item.getString("description"),
                        item.getString("artist"), item.getString("album"), item.getString("year"),
                        item.getString("uri"), TrackType.valueOf(item.getString("source"))));
            }
            playlist = new Playlist(json.getString("id"), json.getString("name"), json.getString("folder"), items,
                    ExpandPolicy.valueOf(json.getString("expandPolicy")),
                    ShuffleMode.valueOf(json.getString("shuffleMode")),
                    PlaylistChangeListener.valueOf(json.getString("repeatMode")));
            playlist.setCurrentIndex(json.getInt("currentIndex"));
            timestamp = json.getLong("timestamp");
            state = TaskState.DONE;
        } catch (JSONException e) {
            state = TaskState.ERROR;
            throw new IOException(e.toString());
        } catch (IllegalArgumentException e) {
            state = TaskState.ERROR;
            throw new IOException(e.toString());
        }
    }

    public void save(Context context, String filename) throws IOException {
        state = TaskState.RUNNING;
        try {
            JSONArray items = new JSONArray();
            // Needs a playlist from the constructor or an earlier load; the no-argument
            // constructor alone leaves it null.
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                JSONObject json = new JSONObject();
                json.put("title", item.getTitle());
                json.put("description", item.getDescription());
                json.put("artist", item.getArtist());
                json.put("album", item.getAlbum());
                json.put("year", item.getYear());
                json.put("uri", item.getUri());
                // Enum values are stored by name and read back with valueOf, so renaming a
                // constant makes older files fail to load.
                json.put("source", item.getSource().name());
                items.put(json);
            }
            long now = System.currentTimeMillis();
            JSONObject json = new JSONObject();
            json.put("timestamp", now);
            json.put("id", playlist.getId());
            json.put("name", playlist.getName());
            json.put("folder", playlist.getFolder());
            json.put("expandPolicy", playlist.getExpandPolicy().name());
            json.put("shuffleMode", playlist.getShuffleMode().name());
            json.put("repeatMode", playlist.getRepeatMode().name());
            json.put("currentIndex", playlist.getCurrentIndex());
            json.put("items", items);
            // MODE_PRIVATE overwrites any existing file of that name rather than appending.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Reached only after the bytes are written and the stream closed, so a failed write
            // keeps the old timestamp.
            timestamp = now;
            state = TaskState.DONE;
        } catch (JSONException e) {
            state = TaskState.ERROR;
            throw new IOException(e.toString());
        } catch (IOException e) {
            state = TaskState.ERROR;
            throw e;
        }
    }

    public Playlist toPlaylist(Context context) {
        return playlist;
    }

    public boolean hasFailed() {
        return state == TaskState.ERROR;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
