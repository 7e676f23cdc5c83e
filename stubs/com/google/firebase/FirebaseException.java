/*
 * Stand-in for the Firebase SDK's FirebaseException: the base of its exceptions.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
