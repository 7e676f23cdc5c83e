/*
 * Stand-in for Cloud Storage for Firebase's UploadTask: stores the bytes and their metadata as an
 * object of the in-memory FirebaseStorage.
 */
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference reference;
    private final byte[] bytes;
    private final StorageMetadata metadata;

    UploadTask(StorageReference reference, byte[] bytes, StorageMetadata metadata) {
        this.reference = reference;
        this.bytes = bytes;
        this.metadata = metadata;
    }

    @Override
    void run() {
        reference.store(bytes, metadata.stored(bytes));
        complete(new TaskSnapshot(), null);
    }

    public class TaskSnapshot {
        TaskSnapshot() {}
    }
}
