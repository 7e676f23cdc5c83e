/*
 * Bridges Google Play Games Services into a Lua runtime. invoke publishes a module table whose
 * entries all delegate to one LuaLoader instance, so they share its initialization flag. Each Lua
 * call reads positional arguments off the LuaState, starts an asynchronous Play Games task and
 * reports back once through a LuaCallback, returning 0 so nothing is pushed synchronously.
 * initialize must run first; after that, every resume triggers an authentication check that is
 * sent out as a runtime event. Saved games always open the snapshot first, then read it, write and
 * commit it, or delete it, and loads are retried on a narrow class of errors.
 */
package plugin.tpngoogleplaygames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import br.com.draderex.tpnlibrary.TPNBeforeResumeListener;
import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.LuaCallback;
import plugin.tpnlibrarybase.RuntimeEvent;
import plugin.tpnlibrarybase.TPNActivityListener;

/**
 * Acts both as the Lua module entry point and as an activity lifecycle listener, so the same
 * object receives Lua calls and resume notifications.
 */
public class LuaLoader implements JavaFunction, TPNActivityListener, TPNBeforeResumeListener {
    /**
     * First retry delay for loadGame; each further retry doubles it, so retry 0 waits 1500 ms and
     * retry 1 waits 3000 ms.
     */
    private static final long LOAD_GAME_RETRY_BASE_DELAY_MS = 1500;
    /**
     * Retries allowed after the first failed open, giving at most three open attempts in total per
     * loadGame call.
     */
    private static final int LOAD_GAME_MAX_RETRIES = 2;

    /**
     * Set by initialize and never cleared; until it is set, onBeforeResume does nothing.
     */
    private boolean isInitialized = false;

    public LuaLoader() {
        // Registration is what routes lifecycle callbacks, including onBeforeResume, to this
        // instance; without it the resume-time authentication event would never fire.
        TPNEnvironment.registerActivityListeners(this);
    }

    // ---------------------------------------------------------------------------
    // Lua API
    // ---------------------------------------------------------------------------

    @Override
    public int invoke(LuaState luaState) {
        // Each module function is a thin wrapper calling the instance method of the same name, so
        // module.loadGame in Lua runs loadGame on this shared instance; the result of
        // pushModuleTable is passed straight back as this function's result count.
        return luaState.pushModuleTable(new ModuleFunction[]{
                new ModuleFunction("initialize", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.initialize(luaState);
                    }
                }),
                new ModuleFunction("hasGameNetworkGoogleMetadata", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.hasGameNetworkGoogleMetadata(luaState);
                    }
                }),
                new ModuleFunction("checkLogin", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.checkLogin(luaState);
                    }
                }),
                new ModuleFunction("getPlayerId", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.getPlayerId(luaState);
                    }
                }),
                new ModuleFunction("unlockAchievement", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.unlockAchievement(luaState);
                    }
                }),
                new ModuleFunction("incrementAchievement", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.incrementAchievement(luaState);
                    }
                }),
                new ModuleFunction("setAchievementStepsAmount", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.setAchievementStepsAmount(luaState);
                    }
                }),
                new ModuleFunction("updateLeaderboard", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.updateLeaderboard(luaState);
                    }
                }),
                new ModuleFunction("showLeaderboards", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.showLeaderboards(luaState);
                    }
                }),
                new ModuleFunction("showAchievements", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.showAchievements(luaState);
                    }
                }),
                new ModuleFunction("loadGame", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.loadGame(luaState);
                    }
                }),
                new ModuleFunction("saveGame", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.saveGame(luaState);
                    }
                }),
                new ModuleFunction("deleteGame", new JavaFunction() {
                    @Override
                    public int invoke(LuaState luaState) {
                        return LuaLoader.this.deleteGame(luaState);
                    }
                })
        });
    }

    public int initialize(LuaState luaState) {
        // Initializes the Play Games SDK against the current activity, which the SDK expects
        // before its clients are used; returning 0 gives Lua no values.
        PlayGamesSdk.initialize(TPNEnvironment.getActivity());
        // The flag is set only after SDK initialization, so resume checks start only once
        // initialize has run.
        this.isInitialized = true;
        return 0;
    }

    @Override
    public void onBeforeResume() {
        // Resumes before initialize are ignored, so no authentication query is made before the SDK
        // has been initialized.
        if (!this.isInitialized) {
            return;
        }

        GameActivity activity = TPNEnvironment.getActivity();
        // The activity can be absent at this point; skipping avoids building a sign-in client
        // without one.
        if (activity == null) {
            return;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            // A failed task or missing result counts as not authenticated, so the event always
            // carries a boolean rather than an error.
            boolean isAuthenticated = task.isSuccessful() && task.getResult() != null && task.getResult().isAuthenticated();

            // The payload holds only the isAuthenticated flag, and the event is dispatched on
            // every resume after initialization.
            RuntimeEvent event = new RuntimeEvent("GooglePlayGames/Native/isAuthenticated");
            event.put("isAuthenticated", isAuthenticated);
            TPNEnvironment.dispatchRuntimeEvent(event);
        });
    }

    /**
     * Reports whether the manifest carries a usable Play Games app id, returning two Lua values: a
     * boolean and a human-readable message explaining the outcome.
     */
    public int hasGameNetworkGoogleMetadata(LuaState luaState) {
        boolean isConfigured = false;
        String message;
        try {
            // Reads the application's manifest meta-data through the package manager; any lookup
            // failure becomes a message rather than an error thrown to Lua.
            android.content.pm.PackageManager pm = TPNEnvironment.getActivity().getApplicationContext().getPackageManager();
            android.content.pm.ApplicationInfo info = pm.getApplicationInfo(TPNEnvironment.getActivity().getApplicationContext().getPackageName(), android.content.pm.PackageManager.GET_META_DATA);
            String gpgAppId = info.metaData.getString("com.google.android.gms.games.APP_ID");
            // A missing id and the literal value "REPLACE ME" both count as not configured; for
            // example an id of "REPLACE ME" yields false with the AppConfig hint.
            if (gpgAppId != null && !gpgAppId.equals("REPLACE ME")) {
                message = "GPG App ID '" + gpgAppId + "' is valid";
                isConfigured = true;
            } else {
                message = "Missing or invalid `google_play_games_app_id` in AppConfig";
            }
        } catch (NullPointerException e) {
            // A null meta-data bundle or missing activity ends up here; the boolean stays false
            // and only the message changes.
            message = "NullPointerException: " + e.getMessage();
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            message = "NameNotFoundException: " + e.getMessage();
        } catch (Exception e) {
            message = "Exception: " + e.getMessage();
        }
        // Push order matters: Lua receives (isConfigured, message) in that order, matching the
        // returned count of 2.
        luaState.pushBoolean(isConfigured);
        luaState.pushString(message);
        return 2;
    }

    /**
     * Checks the current sign-in state and, when asked, follows up with an interactive sign-in;
     * the callback fires exactly once with (isLogged, message) and the Lua function itself returns
     * nothing.
     */
    public int checkLogin(LuaState luaState) {
        /*
          @param    alsoAttemptSignIn   `boolean`
          @param    callback            `function(isLogged: boolean, operationMessage: string)`
         */

        boolean alsoAttemptSignIn = luaState.toBoolean(1);
        // The callback is captured from argument 2 before any async work so it can still be
        // invoked after this method has returned.
        LuaCallback callback = LuaCallback.fromLua(luaState, 2);

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(TPNEnvironment.getActivity());

        // Authentication is queried first so an already signed-in player is reported without
        // starting a sign-in flow.
        gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticateCheckTask -> {
            // The player is signed in, returns true.
            boolean isAlreadyAuthenticated = isAuthenticateCheckTask.isSuccessful() && isAuthenticateCheckTask.getResult() != null && isAuthenticateCheckTask.getResult().isAuthenticated();
            if (isAlreadyAuthenticated) {
                // Continue with Play Games Services
                callback.invokeWithDirectly(true, "user already logged in");
            } else if (alsoAttemptSignIn) {
                // The player is no longer signed in.
                gamesSignInClient.signIn().addOnCompleteListener(signinTask -> {
                    // Same success test as the first check: a failed task, a null result or an
                    // unauthenticated result all map to false.
                    boolean isAuthenticated = signinTask.isSuccessful() && signinTask.getResult() != null && signinTask.getResult().isAuthenticated();
                    if (isAuthenticated) {
                        // User is signed in
                        callback.invokeWithDirectly(true, "user has logged in");
                    } else {
                        // User failed to sign in
                        callback.invokeWithDirectly(false, "user failed to login");
                    }
                });
            } else {
                // Reached when not authenticated and alsoAttemptSignIn is false or nil, so no
                // sign-in is started.
                callback.invokeWithDirectly(false, "user not authenticated");
            }

        });

        return 0;
    }

    /**
     * Asks the players client for the current player and reports its id through the callback; on
     * failure the id argument is nil and the message carries the task exception text or "unknown
     * error".
     */
    public int getPlayerId(LuaState luaState) {
        /*
          @param    callback    `function(success: boolean, msg: string, playerId?: string)`
         */

        LuaCallback callback = LuaCallback.fromLua(luaState, 1);

        PlayGames.getPlayersClient(TPNEnvironment.getActivity()).getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        String playerId = task.getResult().getPlayerId();
                        callback.invokeWithDirectly(true, "player loaded", playerId);
                    } else {
                        String error = task.getException() != null ? task.getException().getMessage() : "unknown error";
                        callback.invokeWithDirectly(false, "couldn't get the current player: " + error, null);
                    }
                });


        return 0;
    }

    /**
     * Fire-and-forget: the unlock request is sent without waiting for a result and nothing is
     * reported back to Lua.
     */
    public int unlockAchievement(LuaState luaState) {
        /*
          @param    achievementName String
         */

        String gpgsAchName = luaState.toString(1);

        // A nil or empty name silently does nothing.
        if (gpgsAchName != null && !gpgsAchName.isEmpty()) {
            PlayGames.getAchievementsClient(TPNEnvironment.getActivity())
                    .unlock(gpgsAchName);
        }

        return 0;
    }

    /**
     * Adds amount steps to an incremental achievement, again without reporting any result to Lua.
     */
    public int incrementAchievement(LuaState luaState) {
        /*
          @param    achievementName String
          @param    amount          number
         */

        String gpgsAchName = luaState.toString(1);
        int amount = luaState.toInteger(2);

        if (gpgsAchName != null && !gpgsAchName.isEmpty()) {
            // Only positive amounts are sent; zero or negative counts are ignored, so
            // incrementAchievement("x", 0) makes no call.
            if (amount > 0) {
                PlayGames.getAchievementsClient(TPNEnvironment.getActivity())
                        .increment(gpgsAchName, amount);
            }
        }

        return 0;
    }

    /**
     * Sets an incremental achievement's step count to an absolute value rather than adding to it,
     * fire-and-forget like the other achievement calls.
     */
    public int setAchievementStepsAmount(LuaState luaState) {
        /*
          @param    achievementName String
          @param    amount          number
         */

        String gpgsAchName = luaState.toString(1);
        int amount = luaState.toInteger(2);

        if (gpgsAchName != null && !gpgsAchName.isEmpty()) {
            // Same guard as incrementAchievement: the name must be present and amount must be
            // above zero.
            if (amount > 0) {
                PlayGames.getAchievementsClient(TPNEnvironment.getActivity())
                        .setSteps(gpgsAchName, amount);
            }

        }

        return 0;
    }

    /**
     * Submits a score to the named leaderboard without reporting a result to Lua.
     */
    public int updateLeaderboard(LuaState luaState) {
        /*
          @param    leaderboardName String
          @param    amount          number
         */

        String gpgsLeaderboardName = luaState.toString(1);
        // Held as a long because submitScore takes a long score; unlike the achievement calls
        // there is no sign check, so zero or negative values are submitted as given.
        long amount = luaState.toInteger(2);

        if (gpgsLeaderboardName != null && !gpgsLeaderboardName.isEmpty()) {
            PlayGames.getLeaderboardsClient(TPNEnvironment.getActivity())
                    .submitScore(gpgsLeaderboardName, amount);
        }

        return 0;
    }

    /**
     * Fetches the all-leaderboards intent asynchronously and launches it from the game activity;
     * success means the screen was started, not that the player did anything in it.
     */
    public int showLeaderboards(LuaState luaState) {
        /*
          @param    callback    `function(success: boolean, operationMessage: string)`
         */

        LuaCallback callback = LuaCallback.fromLua(luaState, 1);

        // The activity is captured once so the same instance that built the client also launches
        // the intent inside the listener.
        GameActivity activity = TPNEnvironment.getActivity();

        PlayGames.getLeaderboardsClient(activity)
                .getAllLeaderboardsIntent()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        Intent intent = task.getResult();
                        try {
                            // This request code differs from the one used for the achievements
                            // screen.
                            activity.startActivityForResult(intent, 7777);
                            callback.invokeWithDirectly(true, "displayed leaderboards dashboard");
                        } catch (Exception e) {
                            // Launch failures are caught so the callback still fires exactly once,
                            // with false.
                            callback.invokeWithDirectly(false, "couldn't open leaderboards dashboard: " + e.getMessage());
                        }
                    } else {
                        String error = task.getException() != null ? task.getException().getMessage() : "unknown error";
                        callback.invokeWithDirectly(false, "couldn't open leaderboards dashboard: " + error);
                    }
                });

        return 0;
    }

    /**
     * Mirrors showLeaderboards for the achievements screen: obtain the intent, start it, then
     * report through the callback.
     */
    public int showAchievements(LuaState luaState) {
        /*
          @param    callback    `function(success: boolean, operationMessage: string)`
         */

        LuaCallback callback = LuaCallback.fromLua(luaState, 1);

        GameActivity activity = TPNEnvironment.getActivity();

        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        Intent intent = task.getResult();
                        try {
                            activity.startActivityForResult(intent, 7778);
                            callback.invokeWithDirectly(true, "displayed achievements dashboard");
                        } catch (Exception e) {
                            callback.invokeWithDirectly(false, "couldn't open achievements dashboard: " + e.getMessage());
                        }
                    } else {
                        String error = task.getException() != null ? task.getException().getMessage() : "unknown error";
                        callback.invokeWithDirectly(false, "couldn't open achievements dashboard: " + error);
                    }
                });

        return 0;
    }


    /**
     * Maps the Lua-side policy name to a SnapshotsClient constant by exact, case-sensitive match,
     * so "HIGHEST_PROGRESS" yields RESOLUTION_POLICY_HIGHEST_PROGRESS; any other name, or none,
     * returns null, which the callers treat as invalid input.
     */
    private Integer getResolutionPolicy(String resolutionPolicyConst) {
        if ("MOST_RECENTLY_MODIFIED".equals(resolutionPolicyConst)) {
            return SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED;
        } else if ("HIGHEST_PROGRESS".equals(resolutionPolicyConst)) {
            return SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS;
        } else if ("LONGEST_PLAYTIME".equals(resolutionPolicyConst)) {
            return SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME;
        }
        return null;
    }

    /**
     * Loads a saved game snapshot from Google Play Game Services.
     */
    public int loadGame(LuaState luaState) {
        /*
          @param    snapshotName            string - the snapshot unique saves name
          @param    conflictPolicy          POLICY<const> - the conflict policy resolution
          @param    callback                `function(success: boolean, operationMessage: string, data?: string)`
         */

        String gpgsSnapshotName = luaState.toString(1);
        String resolutionPolicyStr = luaState.toString(2);
        // The callback comes from argument 3 and receives the raw snapshot bytes on success and
        // nil otherwise.
        LuaCallback callback = LuaCallback.fromLua(luaState, 3);

        Integer conflictResolutionPolicy = getResolutionPolicy(resolutionPolicyStr);
        // The policy is checked before the name, so a call with both wrong reports only the policy
        // error; here the callback runs synchronously, before loadGame returns.
        if (conflictResolutionPolicy == null) {
            callback.invokeWithDirectly(false, "invalid conflictPolicy rule: " + resolutionPolicyStr, null);
            return 0;
        }

        if (gpgsSnapshotName == null || gpgsSnapshotName.isEmpty()) {
            callback.invokeWithDirectly(false, "Invalid snapshotName", null);
            return 0;
        }

        SnapshotsClient snapshotClient = PlayGames.getSnapshotsClient(TPNEnvironment.getActivity());
        // Starts the first attempt with retryCount 0; each retry re-enters openSnapshotForLoad
        // with the count incremented.
        openSnapshotForLoad(snapshotClient, gpgsSnapshotName, conflictResolutionPolicy, 0, callback);
        return 0;
    }

    /**
     * Makes one open attempt for loadGame and, on completion, either delivers the data, schedules
     * another attempt or reports failure, so the callback fires exactly once per loadGame call
     * across all attempts.
     */
    private void openSnapshotForLoad(SnapshotsClient snapshotClient,
                                     String gpgsSnapshotName,
                                     int conflictResolutionPolicy,
                                     int retryCount,
                                     LuaCallback callback) {
        try {
            // createIfNotFound is false, so loading a name that was never saved fails instead of
            // creating an empty snapshot.
            snapshotClient
                    .open(gpgsSnapshotName, false, conflictResolutionPolicy)
                    .addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                try {
                                    // Reads the whole snapshot content into memory; a read error
                                    // is reported as a failure and is not retried.
                                    byte[] gameData = task.getResult().getData().getSnapshotContents().readFully();
                                    // Nothing is written back, so the open snapshot is released unchanged.
                                    snapshotClient.discardAndClose(task.getResult().getData());
                                    callback.invokeWithDirectly(true, "Game loaded successfully", gameData);
                                } catch (Exception e) {
                                    callback.invokeWithDirectly(false, "Error reading snapshot: " + e.getMessage(), null);
                                }
                                return;
                            }

                            // A missing exception becomes "unknown error", so the string passed on
                            // is never null.
                            String error = task.getException() != null ? task.getException().getMessage() : "unknown error";

                            // Only errors matching the transient pattern are retried, and only
                            // while retryCount is 0 or 1; a third failure or any other error is
                            // reported directly.
                            if (isTransientSavedGamesError(error) && retryCount < LOAD_GAME_MAX_RETRIES) {
                                // Exponential backoff: 1500 ms shifted left by retryCount gives
                                // 1500 ms before the second attempt and 3000 ms before the third.
                                long delayMs = LOAD_GAME_RETRY_BASE_DELAY_MS * (1L << retryCount);
                                // The retry is posted to the main looper, so the next open attempt
                                // starts on the main thread after the delay.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(() ->
                                        openSnapshotForLoad(
                                                snapshotClient,
                                                gpgsSnapshotName,
                                                conflictResolutionPolicy,
                                                retryCount + 1,
                                                callback
                                        ),
                                        delayMs
                                );
                                // Returning here leaves the callback uncalled until the scheduled
                                // attempt finishes.
                                return;
                            }

                            callback.invokeWithDirectly(false, "Failed to open snapshot: " + error, null);
                        } catch (Exception e) {
                            callback.invokeWithDirectly(false, "Error in loadGame callback: " + e.getMessage(), null);
                        }
                    });
        } catch (Exception e) {
            // A synchronous failure of open itself, on any attempt, also ends the chain with a
            // single failure callback.
            callback.invokeWithDirectly(false, "Error in loadGame/snapshotClient.open: " + e.getMessage(), null);
        }
    }

    /**
     * Detects transient Saved Games failures that are worth retrying.
     */
    private boolean isTransientSavedGamesError(String error) {
        // A null message is never retried; openSnapshotForLoad substitutes "unknown error", which
        // does not match either phrase.
        if (error == null) return false;

        // Lowercasing makes the match case-insensitive, and both phrases must appear, so a message
        // containing only "cannot use snapshots" is not retried.
        String normalizedError = error.toLowerCase();
        return normalizedError.contains("cannot use snapshots")
                && normalizedError.contains("saved game");
    }

    /**
     * Saves the game data as a snapshot to Google Play Game Services.
     */
    public int saveGame(LuaState luaState) {
        /*
          @param    snapshotName            string - the unique snapshot name
          @param    data                    binarystring - the data to save
          @param    description             string - the save description
          @param    played_time_in_millis   number - the number in milliseconds played in time
          @param    conflictPolicy          POLICY<const> - the conflict policy resolution
          @param    coverImage              binarystring - the cover image of the game
          @param    progressValue           number - the current progress value
          @param    callback                `function(success: boolean, operationMessage: string)`
         */

        String gpgsSnapshotName = luaState.toString(1);
        // checkBytes reads the payload as raw bytes, so Lua binary strings pass through unchanged.
        byte[] data = luaState.checkBytes(2);
        String description = luaState.toString(3);
        long playedTimeMillis = luaState.toInteger(4);
        String resolutionPolicyStr = luaState.toString(5);
        // Cover image and progress are optional: nil skips them, and -1 marks progress as absent
        // so that 0 stays a valid progress value.
        byte[] coverImageData = !luaState.isNil(6) ? luaState.checkBytes(6) : null;
        int progressValue = !luaState.isNil(7) ? luaState.toInteger(7) : -1;
        // The callback is argument 8 and receives (success, message), with any cover-image warning
        // appended to the message.
        LuaCallback callback = LuaCallback.fromLua(luaState, 8);

        Integer conflictResolutionPolicy = getResolutionPolicy(resolutionPolicyStr);
        // Same validation order as loadGame: policy first, then name, with the callback invoked
        // synchronously on failure.
        if (conflictResolutionPolicy == null) {
            callback.invokeWithDirectly(false, "invalid conflictPolicy rule: " + resolutionPolicyStr);
            return 0;
        }

        if (gpgsSnapshotName == null || gpgsSnapshotName.isEmpty()) {
            callback.invokeWithDirectly(false, "Invalid snapshotName");
            return 0;
        }

        SnapshotsClient snapshotClient = PlayGames.getSnapshotsClient(TPNEnvironment.getActivity());

        try {
            // createIfNotFound is true, so saving under a new name creates the snapshot.
            snapshotClient.open(gpgsSnapshotName, true, conflictResolutionPolicy)
                    .addOnCompleteListener(task -> {
                        try {
                            if (task.isSuccessful()) {
                                String warningMessage = "";
                                try {
                                    Snapshot snapshot = task.getResult().getData();

                                    // Contents are written before metadata is built; both are
                                    // persisted only by commitAndClose below.
                                    snapshot.getSnapshotContents().writeBytes(data);

                                    SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();

                                    builder.setDescription(description);
                                    builder.setPlayedTimeMillis(playedTimeMillis);

                                    // Only non-negative progress is set, so a nil argument, mapped
                                    // to -1, leaves progress out of the metadata change.
                                    if (progressValue >= 0) {
                                        builder.setProgressValue(progressValue);
                                    }

                                    // An empty byte string is treated like nil; if decoding
                                    // returns null the cover is skipped without a warning, and
                                    // only a thrown exception produces one.
                                    if (coverImageData != null && coverImageData.length > 0) {
                                        try {
                                            Bitmap bmp = BitmapFactory.decodeByteArray(coverImageData, 0, coverImageData.length);
                                            if (bmp != null) {
                                                builder.setCoverImage(bmp);
                                            }
                                        } catch (Exception e) {
                                            // A cover-image failure does not abort the save; the
                                            // warning is appended to whatever message the callback
                                            // finally receives.
                                            warningMessage = "\n- Warning: Failed to decode coverImage: " + e.getMessage();
                                        }
                                    }

                                    // Copied into a final local because the lambda below cannot
                                    // capture warningMessage, which is reassigned.
                                    final String finalWarningMessage = warningMessage;
                                    // Commit persists contents and metadata together and closes
                                    // the snapshot; the Lua callback waits for this second task.
                                    snapshotClient.commitAndClose(snapshot, builder.build())
                                            .addOnCompleteListener(taskCommit -> {
                                                try {
                                                    if (taskCommit.isSuccessful()) {
                                                        callback.invokeWithDirectly(true, "Game saved successfully" + finalWarningMessage);
                                                    } else {
                                                        String error = taskCommit.getException() != null ? taskCommit.getException().getMessage() : "unknown error";
                                                        callback.invokeWithDirectly(false, "Failed to save snapshot: " + error + finalWarningMessage);
                                                    }
                                                } catch (Exception e) {
                                                    callback.invokeWithDirectly(false, "Error saving snapshot commit: " + e.getMessage() + finalWarningMessage);
                                                }
                                            });
                                } catch (Exception e) {
                                    // Reached when reading the opened snapshot, writing bytes or
                                    // starting the commit throws; the commit listener then never
                                    // runs, so this is the only report.
                                    callback.invokeWithDirectly(false, "Error writing snapshot: " + e.getMessage() + warningMessage);
                                }
                            } else {
                                String error = task.getException() != null ? task.getException().getMessage() : "unknown error";
                                callback.invokeWithDirectly(false, "Failed to open snapshotClient: " + error);
                            }
                        } catch (Exception e) {
                            callback.invokeWithDirectly(false, "Error in saveGame callback: " + e.getMessage());
                        }
                    });
        } catch (Exception e) {
            callback.invokeWithDirectly(false, "Error in saveGame/snapshotClient.open: " + e.getMessage());
        }

        return 0;
    }

    /**
     * Deletes a saved game by first opening it to obtain its metadata, then passing that metadata
     * to delete, and reports once through the callback.
     */
    public int deleteGame(LuaState luaState) {
        /*
          @param    snapshotName            string - the unique snapshot name
          @param    conflictPolicy          POLICY<const> - the conflict policy resolution
          @param    callback                `function(success: boolean, operationMessage: string)`
         */

        String gpgsSnapshotName = luaState.toString(1);
        String resolutionPolicyStr = luaState.toString(2);
        LuaCallback callback = LuaCallback.fromLua(luaState, 3);

        Integer conflictResolutionPolicy = getResolutionPolicy(resolutionPolicyStr);
        if (conflictResolutionPolicy == null) {
            callback.invokeWithDirectly(false, "invalid conflictPolicy rule: " + resolutionPolicyStr);
            return 0;
        }

        if (gpgsSnapshotName == null || gpgsSnapshotName.isEmpty()) {
            callback.invokeWithDirectly(false, "Invalid snapshotName");
            return 0;
        }

        SnapshotsClient snapshotClient = PlayGames.getSnapshotsClient(TPNEnvironment.getActivity());

        try {
            // createIfNotFound is false, so deleting an unknown name fails at open rather than
            // creating a snapshot; the conflict policy is still needed because open takes one.
            snapshotClient.open(gpgsSnapshotName, false, conflictResolutionPolicy)
                    .addOnCompleteListener(taskResult -> {
                        try {
                            if (taskResult.isSuccessful()) {
                                try {
                                    // Deletion is keyed by the opened snapshot's metadata, not by
                                    // the name string.
                                    snapshotClient
                                            .delete(taskResult.getResult().getData().getMetadata())
                                            .addOnCompleteListener(taskDelete -> {
                                                try {
                                                    if (taskDelete.isSuccessful()) {
                                                        callback.invokeWithDirectly(true, "Game deleted successfully");
                                                    } else {
                                                        String error = taskDelete.getException() != null ? taskDelete.getException().getMessage() : "unknown error";
                                                        callback.invokeWithDirectly(false, "Failed to delete snapshot: " + error);
                                                    }
                                                } catch (Exception e) {
                                                    callback.invokeWithDirectly(false, "Error checking delete result: " + e.getMessage());
                                                }
                                            });
                                } catch (Exception e) {
                                    callback.invokeWithDirectly(false, "Error deleting snapshot: " + e.getMessage());
                                }
                            } else {
                                String error = taskResult.getException() != null ? taskResult.getException().getMessage() : "unknown error";
                                callback.invokeWithDirectly(false, "Failed to open snapshotClient for deletion: " + error);
                            }
                        } catch (Exception e) {
                            callback.invokeWithDirectly(false, "Error in deleteGame callback: " + e.getMessage());
                        }
                    });
        } catch (Exception e) {
            callback.invokeWithDirectly(false, "Error in deleteGame/snapshotClient.open: " + e.getMessage());
        }

        return 0;
    }


    // ---------------------------------------------------------------------------
    // Activity Methods
    // ---------------------------------------------------------------------------

    @Override
    public void onCreate() {
    }

    /**
     * The lifecycle hooks required by TPNActivityListener take no action here; resume-time work
     * happens in onBeforeResume instead.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Results from the dashboards started by showLeaderboards and showAchievements arrive here
     * with their request codes but are not acted on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
