package com.melroto.nabawya;

/**
 * Applies a finished FileDeleteTask to the cache service: the entry is no longer cached and is
 * READY again, and DELETED is broadcast; a file that could not be deleted is reported as an error.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String filePath;

    DeleteCallback(AudioCacheService service, String uri, String filePath) {
        this.service = service;
        this.uri = uri;
        this.filePath = filePath;
    }

    /**
     * Runs on the main thread from FileDeleteTask.onPostExecute. On failure, the entry keeps its
     * cached flag and its status.
     */
    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setCached(uri, false);
            service.setStatus(uri, CacheStatus.READY);
            service.broadcastDeleted(uri, filePath);
        } else {
            service.broadcastFileError(filePath);
        }
    }
}
