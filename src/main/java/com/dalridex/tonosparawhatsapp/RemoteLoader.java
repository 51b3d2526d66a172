/*
 * Fetches a stream server's status page off the main thread and hands the parsed StreamMetadata to
 * a MetadataListener on the UI thread. Any network, parse or format failure yields
 * StreamMetadata.empty() rather than an exception, and cancelling drops the listener so nothing is
 * delivered.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.AsyncTask;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RemoteLoader extends AsyncTask<String, Void, StreamMetadata> implements MediaLoadTask {
    private MetadataListener listener;

    public RemoteLoader(MetadataListener listener) {
        super();
        this.listener = listener;
    }

    private static StreamMetadata loadMetadata(String uri) {
        // One trailing slash is removed so the request ends in a single "/7.html".
        String root = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        try {
            HttpURLConnection connection = (HttpURLConnection)new URL(root + "/7.html").openConnection();
            // SHOUTcast v1 answers with the audio stream unless the client looks like a browser
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            StringBuilder html = new StringBuilder();
            try {
                Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
                char[] buffer = new char[1024];
                int count;
                while((count = reader.read(buffer)) != -1) {
                    html.append(buffer, 0, count);
                }
                reader.close();
            }
            finally {
                connection.disconnect();
            }

            // A page missing either tag, or with "</body>" before "<body>", counts as no data.
            int start = html.indexOf("<body>");
            int end = html.indexOf("</body>");
            if(start < 0 || end < start) {
                return StreamMetadata.empty();
            }

            // current listeners, status, peak, max, unique listeners, bitrate, song title
            String[] fields = html.substring(start + 6, end).split(",", 7);
            // Fewer than seven fields or a non-numeric count throws, and the catch below turns
            // that into empty metadata.
            return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
        }
        catch(Exception e) {
            e.printStackTrace();
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final StreamMetadata doInBackground(String... uris) {
        return RemoteLoader.loadMetadata(uris[0]);
    }

    @Override
    protected final void onCancelled() {
        // Cleared on cancel; onPostExecute also checks isCancelled before delivering.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(StreamMetadata metadata) {
        if(!this.isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}
