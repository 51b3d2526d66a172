/*
 * Binder exposing a service object through a weak reference; getService returns null once that
 * object is collected.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder extends Binder {

    private final WeakReference<Object> service;

    public ServiceBinder(Object service) {
        this.service = new WeakReference<Object>(service);
    }

    public Object getService() {
        return service.get();
    }
}
