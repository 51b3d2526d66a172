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
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return new MediaMetadataBuilder().setTitle(retriever.extractMetadata(7)).setArtist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13)).setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8)).setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
        }
        catch(RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        }
        finally {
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
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        if(!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }
    }
}
