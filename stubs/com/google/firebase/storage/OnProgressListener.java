/*
 * Stand-in for Cloud Storage for Firebase's OnProgressListener: called as a StorageTask advances.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
