/*
 * Holds the mutable cache record for one URI that AudioCacheMap edits directly. New records start
 * as NONE, not cached, with an empty path and progress 0. empty() shares one such default record.
 */
package com.dalridex.tonosparawhatsapp;

public final class CacheItem {

    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    boolean cached;
    String path = "";
    int progress;

    static CacheItem empty() {
        return EMPTY;
    }

    public final CacheState getState() {
        return state;
    }

    public final boolean isCached() {
        return cached;
    }
}
