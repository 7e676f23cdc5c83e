/*
 * Stand-in for Cloud Storage for Firebase's StorageReference: a path in a bucket of the in-memory
 * FirebaseStorage, with the requests made on it.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    /** The reference at the relative path below this one; repeated slashes count as one. */
    public StorageReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty())
                continue;
            if (child.length() > 0)
                child.append('/');
            child.append(segment);
        }
        return new StorageReference(storage, bucket, child.toString());
    }

    String key() {
        return bucket + "/" + path;
    }

    FirebaseStorage.StoredObject stored() {
        synchronized (storage) {
            return storage.objects.get(key());
        }
    }

    void store(byte[] bytes, StorageMetadata metadata) {
        synchronized (storage) {
            storage.objects.put(key(), new FirebaseStorage.StoredObject(bytes, metadata));
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        return putBytes(bytes, new StorageMetadata.Builder().build());
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        return new UploadTask(this, bytes.clone(), metadata);
    }

    /**
     * Here the task is already complete when it is returned. The real SDK's task completes only
     * after the server has answered.
     */
    public Task<StorageMetadata> getMetadata() {
        FirebaseStorage.StoredObject object = stored();
        if (object == null)
            return Tasks.forException(StorageException.notFound());
        return Tasks.forResult(object.metadata);
    }

    /** The object's bytes; fails when it is larger than the given maximum. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        FirebaseStorage.StoredObject object = stored();
        if (object == null)
            return Tasks.forException(StorageException.notFound());
        if (object.bytes.length > maxDownloadSizeBytes)
            return Tasks.forException(new StorageException("the maximum allowed buffer size was exceeded.", 0));
        return Tasks.forResult(object.bytes.clone());
    }

    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(this, destinationFile);
    }

    /**
     * This delete also takes effect and completes before it returns. The real delete completes
     * only after a server request.
     */
    public Task<Void> delete() {
        synchronized (storage) {
            if (storage.objects.remove(key()) == null)
                return Tasks.forException(StorageException.notFound());
        }
        return Tasks.forResult(null);
    }
}
