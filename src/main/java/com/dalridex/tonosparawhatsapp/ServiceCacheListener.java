/*
 * Forwards each cache status change for a URI to the service, first to its broadcastStatus and
 * then to the service's own listener if one is set.
 */
package com.dalridex.tonosparawhatsapp;

final class ServiceCacheListener implements AudioCacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatus(uri, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(uri, status);
        }
    }
}
