/*
 * Stand-in for Cloud Storage for Firebase's FirebaseStorage, whose server can't be had: a small
 * working replacement that keeps the objects of every bucket in memory. Requests are answered
 * from them; listeners run on the main looper.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /** The stored objects by bucket and path, as "bucket/path". */
    final Map<String, StoredObject> objects = new HashMap<String, StoredObject>();

    static class StoredObject {
        final byte[] bytes;
        final StorageMetadata metadata;

        StoredObject(byte[] bytes, StorageMetadata metadata) {
            this.bytes = bytes;
            this.metadata = metadata;
        }
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }

    /** A reference from a gs:// URL: the bucket, then an optional path. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://"))
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        String[] bucketAndPath = fullUrl.substring("gs://".length()).split("/", 2);
        return new StorageReference(this, bucketAndPath[0], "").child(bucketAndPath.length > 1 ? bucketAndPath[1] : "");
    }
}
