package com.melroto.nabawya;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread, then hands the outcome to its DeleteCallback.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used, so the task needs exactly one. A missing file or a failed
        // delete gives false.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
