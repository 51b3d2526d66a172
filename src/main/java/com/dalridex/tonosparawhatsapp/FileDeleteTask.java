/*
 * Deletes one file off the main thread and passes the result to a FileDeleteCallback on the UI
 * thread.
 */
package com.dalridex.tonosparawhatsapp;

import android.os.AsyncTask;

import java.io.File;

final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final FileDeleteCallback callback;

    FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        // A cancelled task skips the callback, leaving the service state untouched.
        if (!isCancelled()) {
            callback.onDeleted(deleted);
        }
    }
}
