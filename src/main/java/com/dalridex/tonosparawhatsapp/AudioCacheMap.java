/*
 * Keeps one cache record per URI (state, cached flag, local path, progress), saves the records to
 * an app-private file, and passes them between components as a Parcelable. Setters create a record
 * on first touch, while getters fall back to a shared empty record, so reads never add entries.
 * State writes go through changeStatus, which notifies the single registered listener only on a
 * real change. The file and the parcel use the same binary layout, written by write and read back
 * by read.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class AudioCacheMap implements Parcelable, AudioCacheStore {

    static final AudioCacheMap AUDIOCACHE_NULL = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            try {
                // The parcel holds the single byte array that writeToParcel produced. A decoding
                // failure is rethrown unchecked, because createFromParcel cannot declare
                // IOException.
                map.read(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * This is derived per instance from external storage and is neither saved nor parcelled;
     * createPath puts every cache file under it.
     */
    private final String cacheDirPath = new File(Environment.getExternalStorageDirectory(),
            "Android/data/com.dalridex.tonosparawhatsapp/cache").getPath();
    private AudioCacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Get-or-create, so writers always update a record stored in the map. It is not synchronized
     * itself, but every caller in this class is a synchronized method or runs inside one.
     */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    private void changeStatus(String uri, CacheState status) {
        CacheItem item = item(uri);
        // Returning early on an unchanged state stops repeated setStatus calls from notifying
        // again. The record is still created first, so setStatus(uri, NONE) on a new URI adds an
        // entry silently.
        if (item.state == status) return;
        item.state = status;
        if (listener != null) listener.onStatusChanged(uri, status);
    }

    @Override
    public synchronized CacheItem getCacheItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI gets the shared CacheItem.empty() record (NONE, not cached, empty path,
        // progress 0) rather than a new entry.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheDirPath() {
        return cacheDirPath;
    }

    @Override
    public synchronized void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    @Override
    public synchronized void setItem(String uri, int progress, CacheState status) {
        item(uri).progress = progress;
        changeStatus(uri, status);
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        changeStatus(uri, status);
    }

    @Override
    public synchronized void setPath(String uri, String path) {
        item(uri).path = path;
    }

    @Override
    public synchronized void setCached(String uri, boolean cached) {
        item(uri).cached = cached;
    }

    @Override
    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        return getCacheItem(uri).cached;
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getCacheItem(uri).state;
    }

    @Override
    public synchronized String getPath(String uri) {
        return getCacheItem(uri).path;
    }

    @Override
    public synchronized String getTitle(String uri) {
        // Returns the file-name part of the stored path. For an unknown URI the path is empty, so
        // the title is empty.
        return new File(getCacheItem(uri).path).getName();
    }

    @Override
    public String createPath(String uri) {
        StringBuilder name = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        String segment = Uri.parse(uri).getLastPathSegment();
        if (segment != null && segment.lastIndexOf('.') > 0) {
            name.append(segment.substring(segment.lastIndexOf('.')));
        }
        return new File(cacheDirPath, name.toString()).getPath();
    }

    /**
     * The file name resolves inside the app's private files directory. Records are merged into the
     * current map: same-URI entries are overwritten and others are kept, since read only puts.
     */
    synchronized void load(Context context, String filename) throws IOException {
        DataInputStream in = new DataInputStream(context.openFileInput(filename));
        try {
            read(in);
        } finally {
            in.close();
        }
    }

    /**
     * MODE_PRIVATE without append replaces the whole file with the current contents.
     */
    synchronized void save(Context context, String filename) throws IOException {
        DataOutputStream out = new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE));
        try {
            write(out);
        } finally {
            out.close();
        }
    }

    private void read(DataInputStream in) throws IOException {
        // The layout is an int count, then for each record the URI, state name, cached flag, path
        // and progress in that order; write must emit exactly the same sequence.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = new CacheItem();
            String uri = in.readUTF();
            // valueOf throws IllegalArgumentException if a stored name is not a CacheState
            // constant, which aborts the whole read.
            item.state = CacheState.valueOf(in.readUTF());
            item.cached = in.readBoolean();
            item.path = in.readUTF();
            item.progress = in.readInt();
            items.put(uri, item);
        }
    }

    private void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.state.name());
            out.writeBoolean(item.cached);
            // writeUTF needs a non-null path shorter than 65536 encoded bytes. Records start with
            // an empty path, which meets this.
            out.writeUTF(item.path);
            out.writeInt(item.progress);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // The records are serialised to one byte array so the parcel carries a single blob for
        // CREATOR to decode. An IOException, such as one from an over-long UTF string, is rethrown
        // unchecked.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.writeByteArray(bytes.toByteArray());
    }
}
