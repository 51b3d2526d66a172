/*
 * Immutable snapshot of a live stream's status: several listener counts, a status code, the
 * bitrate and the current stream title. Values are fixed by the package-private constructor and
 * only read through getters.
 */
package com.dalridex.tonosparawhatsapp;

public final class StreamMetadata {
    /**
     * Shared placeholder with every number zero and an empty title. empty() returns this one
     * instance rather than building a new object per call.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");
    private final int currentListeners;
    private final int statusCode;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String streamTitle;

    StreamMetadata(int currentListeners, int statusCode, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String streamTitle) {
        this.currentListeners = currentListeners;
        this.statusCode = statusCode;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.streamTitle = streamTitle;
    }

    public static StreamMetadata empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return this.currentListeners;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public int getPeakListeners() {
        return this.peakListeners;
    }

    public int getMaxListeners() {
        return this.maxListeners;
    }

    public int getUniqueListeners() {
        return this.uniqueListeners;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public String getStreamTitle() {
        return this.streamTitle;
    }
}
