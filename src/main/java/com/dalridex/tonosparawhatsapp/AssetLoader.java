package com.dalridex.tonosparawhatsapp;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class AssetLoader extends AsyncTask implements MediaLoadTask {
    private TrackInfoListener listener;

    public AssetLoader(TrackInfoListener listener) {
        super();
        this.listener = listener;
    }

    private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors) {
        // release() declares a checked exception, which is passed on unchanged
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if(descriptors[0] != null) {
                try {
                    AssetFileDescriptor descriptor = descriptors[0];
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    return new MediaMetadataBuilder().setTitle(retriever.extractMetadata(7)).setArtist(retriever.extractMetadata(2) != null ? retriever.extractMetadata(2) : retriever.extractMetadata(13)).setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8)).setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
                }
                catch(IllegalArgumentException e) {
                    e.printStackTrace();
                }
                catch(RuntimeException e) {
                    e.printStackTrace();
                }
                finally {
                    retriever.release();
                    descriptors[0].close();
                }
            }

            return TrackInfo.empty();
        }
        catch(Throwable thrown) {
            throw AssetLoader.sneakyThrow(thrown);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AssetLoader.extractMetadata(((AssetFileDescriptor)params[0]));
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo)result;
        if(!this.isCancelled() && this.listener != null) {
            this.listener.onTrackInfoLoaded(trackInfo);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
