/*
 * Repeats a task on the Handler of the constructing thread: once runnable is posted, it reposts
 * itself every delay ms, 1000 by default, until running is false.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.Handler;

public final class ListenerWrapper {
    public final Handler handler = new Handler();
    public long delay = 1000L;
    public boolean running;
    public final Runnable runnable;

    public ListenerWrapper(final Runnable task) {
        this.runnable = new Runnable() {
            public void run() {
                task.run();
                if (running) {
                    handler.postDelayed(this, delay);
                }
            }
        };
    }
}
