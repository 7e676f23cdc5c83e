/*
 * Stand-in for Firebase Authentication's FirebaseUser: a user of the in-memory FirebaseAuth, with
 * a new random uid, anonymous until an email is linked, and an id token that a forced refresh
 * replaces.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.UUID;

public class FirebaseUser {
    private static final String UID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private final FirebaseAuth auth;
    private final String uid;
    private boolean anonymous = true;
    private String idToken;

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++)
            uid.append(UID_CHARACTERS.charAt(random.nextInt(UID_CHARACTERS.length())));
        this.uid = uid.toString();
    }

    public String getUid() {
        return uid;
    }

    public synchronized boolean isAnonymous() {
        return anonymous;
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        synchronized (auth) {
            if (!EmailAuthProvider.isEmail(credential.email))
                return Tasks.forException(EmailAuthProvider.invalidEmail());
            if (auth.accounts.containsKey(credential.email))
                return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                        "The email address is already in use by another account."));
            auth.accounts.put(credential.email, new FirebaseAuth.Account(credential.password, this));
        }
        synchronized (this) {
            anonymous = false;
        }
        return Tasks.forResult(new AuthResult(this));
    }

    /**
     * Unlike the real SDK, where the id token is a signed JWT that lasts an hour and is refreshed
     * near expiry even without forceRefresh, this stub's token is a random UUID kept until a
     * forced refresh.
     */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null || forceRefresh)
            idToken = UUID.randomUUID().toString();
        return Tasks.forResult(new GetTokenResult(idToken));
    }
}
