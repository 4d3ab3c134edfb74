package com.melroto.nabawya;

/**
 * A background job that the activity can cancel; AsyncTask's own cancel satisfies it.
 */
public interface InfoTask {
    /**
     * mayInterruptIfRunning: whether a running job's thread may be interrupted, as in
     * AsyncTask.cancel.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
