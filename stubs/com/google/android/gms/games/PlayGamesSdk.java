/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games): sets up the SDK. The real
 * one tries an automatic sign-in; here a player is signed in only by GamesSignInClient.signIn().
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {}

    public static void initialize(Context context) {
    }
}
