/*
 * Stand-in for Cloud Storage for Firebase's StorageException: a failed request with its HTTP
 * result code (404 for a missing object, 0 when no request reached the server).
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    private final int httpResultCode;

    StorageException(String message, int httpResultCode) {
        super(message);
        this.httpResultCode = httpResultCode;
    }

    static StorageException notFound() {
        return new StorageException("Object does not exist at location.", 404);
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }
}
