/*
 * Declares the URI-keyed cache-record operations that AudioCacheMap implements: per-field setters,
 * state changes with listener registration, lookups, and mapping a URI to its cache file path.
 */
package com.dalridex.tonosparawhatsapp;

public interface AudioCacheStore {

    CacheItem getCacheItem(String uri);

    String getCacheDirPath();

    void setListener(AudioCacheListener listener);

    void setProgress(String uri, int progress);

    void setItem(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);

    void setPath(String uri, String path);

    void setCached(String uri, boolean cached);

    boolean hasItem(String uri);

    boolean isCached(String uri);

    CacheState getStatus(String uri);

    String getPath(String uri);

    String getTitle(String uri);

    String createPath(String uri);
}
