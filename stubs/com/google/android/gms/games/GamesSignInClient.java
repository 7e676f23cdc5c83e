/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games): sign-in. The player is not
 * authenticated until signIn(), which takes the user's action on the sign-in screen in the
 * plainest way: the device's player signs in. Sign-in lasts as long as the application (the
 * process; Robolectric gives each test a new one). Calls that need a signed-in player fail until
 * then.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static final String TAG = "PlayGames";

    /** The application whose player signed in. */
    private static Context signedIn;

    private final Context context;

    GamesSignInClient(Activity activity) {
        context = activity.getApplicationContext();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(isSignedIn(context)));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = context;
        Log.i(TAG, "signIn: player " + PlayersClient.PLAYER_ID);
        return Tasks.forResult(new AuthenticationResult(true));
    }

    static boolean isSignedIn(Context context) {
        return signedIn == context;
    }

    static Exception signInRequired() {
        return new IllegalStateException("4: Sign-in required");
    }
}
