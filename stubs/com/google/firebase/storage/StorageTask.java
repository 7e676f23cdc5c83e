/*
 * Stand-in for Cloud Storage for Firebase's StorageTask: an upload or download that reports its
 * progress. Its work runs on the main looper after the caller has added its listeners; progress
 * listeners are called as it advances, then the task completes.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<OnProgressListener<? super ResultT>>();

    StorageTask() {
        post(new Runnable() {
            @Override
            public void run() {
                StorageTask.this.run();
            }
        });
    }

    /** Does the work, reports progress and completes the task. */
    abstract void run();

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    void progress(ResultT snapshot) {
        for (OnProgressListener<? super ResultT> listener : progressListeners)
            listener.onProgress(snapshot);
    }
}
