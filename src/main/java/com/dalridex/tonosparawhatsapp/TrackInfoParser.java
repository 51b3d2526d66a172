/*
 * parse fetches the text, keeps the trimmed non-blank lines, and chooses a parser from the first
 * line. Both parsers build TrackInfo2 entries, add each location through resolve, and set names
 * through setTitle. Relative entries are resolved only when the source was a URL, and then against
 * that URL; entries read from assets keep their text as written.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Reads the entries of an .m3u or .pls playlist, from an asset in the folder or from an http URL.
final class TrackInfoParser {
    private final Context context;

    TrackInfoParser(Context context) {
        this.context = context;
    }

    private static boolean isUrl(String location) {
        String lower = location.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    List<TrackInfo2> parse(String folder, String location) throws IOException {
        List<String> lines = new ArrayList<String>();
        HttpURLConnection connection = null;
        InputStream in;
        if (isUrl(location)) {
            connection = (HttpURLConnection) new URL(location).openConnection();
            // Connect and read each time out after 15 seconds; a timeout reaches the caller as an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                // The connection is closed here before rethrowing, because the finally block below
                // is not reached on this path.
                connection.disconnect();
                throw e;
            }
        } else if (context != null) {
            in = context.getAssets().open(folder.length() > 0 ? folder + "/" + location : location);
        } else {
            // With no context there is no way to open assets, so a non-URL location fails as not
            // found.
            throw new FileNotFoundException(location);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed and blank ones dropped, so the format check below sees the
                // first non-blank line.
                line = line.trim();
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The connection reference stays non-null after disconnect, so it still marks a URL source
        // here.
        String base = connection != null ? location : null;
        if (!lines.isEmpty() && "[playlist]".equalsIgnoreCase(lines.get(0))) {
            return parsePls(lines, base);
        }
        return parseM3u(lines, base);
    }

    private List<TrackInfo2> parseM3u(List<String> lines, String base) throws IOException {
        List<TrackInfo2> result = new ArrayList<TrackInfo2>();
        // One pending entry collects the #EXTINF title until a location line completes it; other #
        // lines are skipped, and a trailing #EXTINF with no location is dropped.
        TrackInfo2 entry = new TrackInfo2(this, (byte) 0);
        for (String line : lines) {
            if (line.toUpperCase().startsWith("#EXTINF:")) {
                // Only the text after the first comma is used, e.g. #EXTINF:123,Band - Song gives
                // artist Band and title Song.
                int comma = line.indexOf(',');
                if (comma != -1) {
                    setTitle(entry, line.substring(comma + 1).trim());
                }
            } else if (!line.startsWith("#")) {
                entry.entries.add(resolve(base, line));
                result.add(entry);
                entry = new TrackInfo2(this, (byte) 0);
            }
        }
        return result;
    }

    private List<TrackInfo2> parsePls(List<String> lines, String base) throws IOException {
        // The TreeMap keeps entries in ascending number order, e.g. File2, Title1, File1 yield
        // entry 1 and then entry 2.
        Map<Integer, TrackInfo2> entries = new TreeMap<Integer, TrackInfo2>();
        for (String line : lines) {
            int equals = line.indexOf('=');
            if (equals == -1) {
                continue;
            }
            // Keys are lowercased, so File1 and FILE1 match; a bare file key, or one like filex,
            // fails parseInt and is skipped.
            String key = line.substring(0, equals).trim().toLowerCase();
            String value = line.substring(equals + 1).trim();
            String prefix = key.startsWith("file") ? "file" : key.startsWith("title") ? "title" : null;
            if (prefix == null) {
                continue;
            }
            int number;
            try {
                number = Integer.parseInt(key.substring(prefix.length()));
            } catch (NumberFormatException e) {
                continue;
            }
            TrackInfo2 entry = entries.get(number);
            if (entry == null) {
                entry = new TrackInfo2(this, (byte) 0);
                entries.put(number, entry);
            }
            if ("file".equals(prefix)) {
                entry.entries.add(resolve(base, value));
            } else {
                setTitle(entry, value);
            }
        }
        List<TrackInfo2> result = new ArrayList<TrackInfo2>();
        for (TrackInfo2 entry : entries.values()) {
            // A number seen only in a Title key has no location and is left out.
            if (!entry.entries.isEmpty()) {
                result.add(entry);
            }
        }
        return result;
    }

    // "Artist - Title" is split into its two parts.
    private static void setTitle(TrackInfo2 entry, String text) {
        // The text is split at the first space-dash-space only, so A - B - C gives artist A and
        // title B - C.
        int dash = text.indexOf(" - ");
        if (dash != -1) {
            entry.artist = text.substring(0, dash).trim();
            entry.title = text.substring(dash + 3).trim();
        } else {
            entry.title = text;
        }
    }

    private static String resolve(String base, String location) throws IOException {
        if (base == null || location.indexOf("://") != -1) {
            return location;
        }
        return new URL(new URL(base), location).toString();
    }
}
