/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games): the signed-in player, whose
 * id is fixed for the process.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;

public class PlayersClient {
    static final String PLAYER_ID = String.format("g%020d", new Random().nextLong() & Long.MAX_VALUE);

    private final Context context;

    PlayersClient(Activity activity) {
        context = activity.getApplicationContext();
    }

    public Task<Player> getCurrentPlayer() {
        if (!GamesSignInClient.isSignedIn(context))
            return Tasks.forException(GamesSignInClient.signInRequired());
        return Tasks.forResult(new Player(PLAYER_ID));
    }
}
