/*
 * Reads the metadata of one asset file on a background thread with MediaMetadataRetriever and
 * hands the resulting TrackInfo to a listener on the main thread. The listener is skipped if the
 * task was cancelled. Cancelling also drops the listener, so a cancelled load never reaches it.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetLoader extends AsyncTask implements MediaLoadTask {
    /**
     * Set to null by onCancelled and null-checked in onPostExecute, so a cancelled task releases
     * the listener and does not call it.
     */
    private TrackInfoListener listener;

    public AssetLoader(TrackInfoListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Only the first descriptor is read. A null descriptor, or a failure while reading, both give
     * TrackInfo.empty(). The artist falls back to the album artist when the artist key returns
     * null.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors) {
        // release() declares a checked exception, which is passed on unchanged
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if(descriptors[0] != null) {
                try {
                    AssetFileDescriptor descriptor = descriptors[0];
                    // Passing the offset and length makes the retriever read only the asset's own
                    // range of the file behind the descriptor, not the whole file.
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    return new MediaMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch(RuntimeException e) {
                    e.printStackTrace();
                }
                finally {
                    // The finally block runs on success and on failure, so the retriever is
                    // released and the descriptor is closed either way, before the result is
                    // returned.
                    retriever.release();
                    descriptors[0].close();
                }
            }

            // Reached when the descriptor is null or when extraction threw one of the caught
            // runtime exceptions.
            return TrackInfo.empty();
        }
        catch(Throwable thrown) {
            throw AssetLoader.sneakyThrow(thrown);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be an AssetFileDescriptor; any other type fails this cast with
        // ClassCastException on the worker thread.
        return AssetLoader.extractMetadata(((AssetFileDescriptor)params[0]));
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo)result;
        // Both checks are needed: isCancelled covers a cancel that happens after loading ends, and
        // the null check covers a listener already cleared by onCancelled.
        if(!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
