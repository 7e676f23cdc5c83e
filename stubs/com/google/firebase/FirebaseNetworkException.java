/*
 * Stand-in for the Firebase SDK's FirebaseNetworkException: a call failed for want of a network.
 */
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
