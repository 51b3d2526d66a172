/*
 * Lists the states a track's cache record can hold; NONE is the default for records never set.
 */
package com.dalridex.tonosparawhatsapp;

public enum CacheState {
    NONE, READY, QUEUED, STREAMING, DOWNLOADING, DOWNLOADED, PLAYING, PAUSED, STOPPED, CANCELLED, ERROR
}
