/*
 * Lets callers cancel a background load, with the same signature as AsyncTask.cancel.
 */
package com.dalridex.tonosparawhatsapp;

public interface MediaLoadTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
