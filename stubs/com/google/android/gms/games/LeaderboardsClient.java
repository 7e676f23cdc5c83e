/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games): the player's best score on
 * each leaderboard, kept in memory (larger is better, the console's default order). Each
 * submission is logged (tag "PlayGames"); without a signed-in player it is dropped. The dashboard
 * is an intent the game starts.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private static final Map<String, Long> best = new HashMap<String, Long>();

    private final Context context;

    LeaderboardsClient(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void submitScore(String leaderboardId, long score) {
        if (!GamesSignInClient.isSignedIn(context)) {
            Log.w(GamesSignInClient.TAG, "submitScore " + leaderboardId + ": dropped, sign-in required");
            return;
        }
        best.merge(leaderboardId, score, Math::max);
        Log.i(GamesSignInClient.TAG, "submitScore " + leaderboardId + " " + score + ": best " + best.get(leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        if (!GamesSignInClient.isSignedIn(context))
            return Tasks.forException(GamesSignInClient.signInRequired());
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }
}
