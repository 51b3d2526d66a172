/*
 * Reports a file deletion back to AudioCacheService: success clears the uri's cached flag, marks
 * it READY and broadcasts the deletion, while failure broadcasts an error naming the path.
 */
package com.dalridex.tonosparawhatsapp;

final class FileDeleteCallback {

    final AudioCacheService service;
    final String uri;
    final String path;

    FileDeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    final void onDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(uri, "cannot delete " + path);
        }
    }
}
