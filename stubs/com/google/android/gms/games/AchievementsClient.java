/*
 * Stand-in for Play Games Services v2 (com.google.android.gms.games): the player's achievements,
 * kept in memory. Each change is logged (tag "PlayGames") with the achievement's new state; calls
 * without a signed-in player are dropped. The dashboard is an intent the game starts.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    private static final Set<String> unlocked = new HashSet<String>();
    private static final Map<String, Integer> steps = new HashMap<String, Integer>();

    private final Context context;

    AchievementsClient(Activity activity) {
        context = activity.getApplicationContext();
    }

    public void unlock(String id) {
        if (signedIn("unlock " + id)) {
            unlocked.add(id);
            Log.i(GamesSignInClient.TAG, "unlock " + id + ": unlocked");
        }
    }

    public void increment(String id, int numSteps) {
        if (signedIn("increment " + id)) {
            steps.merge(id, numSteps, Integer::sum);
            Log.i(GamesSignInClient.TAG, "increment " + id + " by " + numSteps + ": " + steps.get(id) + " steps");
        }
    }

    /** Sets at least numSteps: fewer steps than the achievement has change nothing. */
    public void setSteps(String id, int numSteps) {
        if (signedIn("setSteps " + id)) {
            steps.merge(id, numSteps, Math::max);
            Log.i(GamesSignInClient.TAG, "setSteps " + id + " to " + numSteps + ": " + steps.get(id) + " steps");
        }
    }

    public Task<Intent> getAchievementsIntent() {
        if (!GamesSignInClient.isSignedIn(context))
            return Tasks.forException(GamesSignInClient.signInRequired());
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    private boolean signedIn(String call) {
        if (GamesSignInClient.isSignedIn(context))
            return true;
        Log.w(GamesSignInClient.TAG, call + ": dropped, sign-in required");
        return false;
    }
}
