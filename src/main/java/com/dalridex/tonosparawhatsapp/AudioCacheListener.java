/*
 * Callback that AudioCacheMap fires only when an item's cache state actually changes.
 */
package com.dalridex.tonosparawhatsapp;

public interface AudioCacheListener {

    void onStatusChanged(String uri, CacheState status);
}
