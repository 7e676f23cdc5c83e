/*
 * Stand-in for Cloud Storage for Firebase's StorageMetadata: the custom metadata an upload sets
 * and, on a stored object, what the server computes: MD5 hash (base64), size and content type.
 */
package com.google.firebase.storage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class StorageMetadata {
    private final Map<String, String> customMetadata;
    private String md5Hash;
    private long sizeBytes;
    private String contentType;

    private StorageMetadata(Map<String, String> customMetadata) {
        this.customMetadata = customMetadata;
    }

    /** The metadata the server keeps for the uploaded bytes. */
    StorageMetadata stored(byte[] bytes) {
        StorageMetadata stored = new StorageMetadata(new HashMap<String, String>(customMetadata));
        try {
            stored.md5Hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        stored.sizeBytes = bytes.length;
        // No caller sets a content type; the server gives bytes without one this type.
        stored.contentType = "application/octet-stream";
        return stored;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {
        private final Map<String, String> customMetadata = new HashMap<String, String>();

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(customMetadata);
        }
    }
}
