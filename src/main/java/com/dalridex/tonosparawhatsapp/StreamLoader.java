/*
 * Reads the tags of one media URI on a background thread with MediaMetadataRetriever, then hands
 * the resulting TrackInfo to a listener on the main thread unless the task was cancelled. Only the
 * first argument passed to execute is used.
 */
package com.dalridex.tonosparawhatsapp;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.io.IOException;
import java.util.HashMap;

public final class StreamLoader extends AsyncTask<String, Void, TrackInfo> implements MediaLoadTask {
    private TrackInfoListener listener;

    public StreamLoader(TrackInfoListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map goes with the URI, and the artist falls back to the album artist
            // when the artist tag is absent.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return new MediaMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        }
        catch(RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        }
        finally {
            // The retriever is released whether the read succeeded or failed.
            try {
                retriever.release();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        // The listener is cleared on cancel, and onPostExecute also checks isCancelled, so a
        // cancelled task delivers nothing.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        if(!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }
    }
}
