/*
 * Stand-in for Firebase Authentication's EmailAuthProvider: makes email and password credentials.
 */
package com.google.firebase.auth;

import android.util.Patterns;

public class EmailAuthProvider {
    private EmailAuthProvider() {}

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }

    static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    static FirebaseAuthException invalidEmail() {
        return new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }
}
