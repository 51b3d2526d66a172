package com.dalridex.tonosparawhatsapp;

import android.os.Handler;

public final class ListenerWrapper {
    public final Handler handler = new Handler();
    public final Runnable runnable;
    public long delay = 1000L;
    public boolean running;

    public ListenerWrapper(Runnable runnable) {
        this.runnable = runnable;
    }
}
