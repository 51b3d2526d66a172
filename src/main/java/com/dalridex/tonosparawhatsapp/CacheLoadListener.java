/*
 * Forwards each cache state change to the owning AudioCacheService: it is broadcast first, then
 * passed to the service's listener if one is set.
 */
package com.dalridex.tonosparawhatsapp;

final class CacheLoadListener implements AudioCacheListener {

    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        receiver.service.broadcastStatus(uri, status);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStatusChanged(uri, status);
        }
    }
}
