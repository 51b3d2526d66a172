/*
 * Receives the StreamMetadata produced by a background load such as RemoteLoader.
 */
package com.dalridex.tonosparawhatsapp;

public interface MetadataListener {
    void onMetadataLoaded(StreamMetadata metadata);
}
