/*
 * Tests the Google Play Games plug-in from Lua. It covers sign-in checks, the authentication event
 * sent on resume, the app id in the manifest metadata, the player id, achievements and
 * leaderboards, dashboards and saved games. Lines logged under the PlayGames tag record each call
 * made, and sent() drops the sign-in lines so tests compare only the calls that follow.
 */
package plugin.tpngoogleplaygames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.util.List;

import org.junit.Test;
import org.love2d.android.GameRunner;
import org.love2d.android.GameTestCase;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PlayGamesTest extends GameTestCase {
    /** Lua code with gpg, the module, that runs once the player has signed in. */
    private static String signedIn(String code) {
        // The code goes inside the checkLogin(true) callback after assert(ok), and the closing
        // end) is appended here, so the code must not close the callback itself.
        return "gpg = require 'plugin.tpngoogleplaygames'\ngpg.checkLogin(true, function(ok)\nassert(ok)\n" + code + "end)";
    }

    /** What the Play Games stand-in was sent, after sign-in. */
    private static List<String> sent() {
        // Keeps the logged order and drops every line starting with signIn.
        return logged("PlayGames").stream().filter(msg -> !msg.startsWith("signIn")).toList();
    }

    @Test
    public void afterInitializeEachResumeSendsTheSignInState() throws Exception {
        // The first 200 ms let checkLogin(false) finish and call initialize before the resumes
        // below.
        start("""
                local gpg = require 'plugin.tpngoogleplaygames'
                local initialized, states = false, {}
                function love.runtimeevent(event)
                    assert(initialized and event.name == 'GooglePlayGames/Native/isAuthenticated')
                    states[#states + 1] = event.isAuthenticated
                    if #states == 1 then
                        gpg.checkLogin(true, function() end)
                    else
                        assert(states[1] == false and states[2] == true)
                        love.event.quit()
                    end
                end
                gpg.checkLogin(false, function()
                    initialized = true
                    gpg.initialize()
                end)
                """, 200);
        // The first resume after initialize sends isAuthenticated false, and Lua responds by
        // signing in.
        game.pause().resume();
        // Runs only 200 ms; Lua does not quit on the first event, so the game keeps going.
        GameRunner.runUntilQuit(game, 200);
        // The second resume, now signed in, sends true; Lua checks false then true and quits.
        game.pause().resume();
        runUntilQuit();
    }

    /**
     * OK and MESSAGE are replaced per test; find(MESSAGE, 1, true) requires the returned message
     * to start with that plain text.
     */
    private static final String METADATA = """
            local ok, message = require('plugin.tpngoogleplaygames').hasGameNetworkGoogleMetadata()
            assert(ok == OK and message:find(MESSAGE, 1, true) == 1, message)
            love.event.quit()
            """;

    @Test
    public void theManifestAppIdIsValid() throws Exception {
        // Uses the app id already in the test manifest, which must be reported as valid.
        play(METADATA.replace("OK", "true").replace("MESSAGE", "\"GPG App ID '210987654321' is valid\""));
    }

    @Test
    public void aPlaceholderOrNoAppIdIsNotValid() throws Exception {
        // Edits the installed package's metadata in place, so the plug-in reads the changed value
        // when the game starts.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString("com.google.android.gms.games.APP_ID", "REPLACE ME");
        play(METADATA.replace("OK", "false").replace("MESSAGE", "'Missing or invalid `google_play_games_app_id` in AppConfig'"));
        // Ends the first game before playing again, because start replaces game without destroying
        // the old one.
        game.pause().stop().destroy();
        // With no metadata bundle at all, the check fails and its message starts with
        // NullPointerException.
        info.metaData = null;
        play(METADATA.replace("OK", "false").replace("MESSAGE", "'NullPointerException'"));
    }

    @Test
    public void checkLoginSignsInOnlyWhenAsked() throws Exception {
        // checkLogin(false) only reports the state and checkLogin(true) signs in; after that,
        // checkLogin(false) reports the player as already logged in.
        play("""
                local gpg = require 'plugin.tpngoogleplaygames'
                gpg.checkLogin(false, function(ok, message)
                    assert(ok == false and message == 'user not authenticated', message)
                    gpg.checkLogin(true, function(ok, message)
                        assert(ok == true and message == 'user has logged in', message)
                        gpg.checkLogin(false, function(ok, message)
                            assert(ok == true and message == 'user already logged in', message)
                            love.event.quit()
                        end)
                    end)
                end)
                """);
    }

    @Test
    public void getPlayerIdGivesTheSignedInPlayer() throws Exception {
        play(signedIn("""
                gpg.getPlayerId(function(ok, message, id)
                    assert(ok == true and message == 'player loaded' and #id > 0, message)
                    love.event.quit()
                end)
                """));
    }

    @Test
    public void achievementsAndScoresAreSent() throws Exception {
        play(signedIn("""
                gpg.unlockAchievement('first')
                gpg.incrementAchievement('steps', 2)
                gpg.setAchievementStepsAmount('level', 5)
                gpg.updateLeaderboard('score', 100)
                love.event.quit()
                """));
        // One line per call, in call order: the unlock, an increment by 2, steps set to 5 and a
        // score of 100.
        assertEquals(List.of("unlock first: unlocked", "increment steps by 2: 2 steps", "setSteps level to 5: 5 steps",
                "submitScore score 100: best 100"), sent());
    }

    @Test
    public void emptyNamesAndAchievementAmountsUnderOneSendNothing() throws Exception {
        // Empty names and achievement amounts below 1 send nothing. A score of 0 is still
        // submitted, so it is the only call that gets through.
        play(signedIn("""
                gpg.unlockAchievement('')
                gpg.incrementAchievement('', 2)
                gpg.incrementAchievement('guarded', 0)
                gpg.setAchievementStepsAmount('', 2)
                gpg.setAchievementStepsAmount('guarded', -1)
                gpg.updateLeaderboard('', 5)
                gpg.updateLeaderboard('guarded', 0)
                love.event.quit()
                """));
        assertEquals(List.of("submitScore guarded 0: best 0"), sent());
    }

    @Test
    public void dashboardsAreStartedWithTheirRequestCodes() throws Exception {
        // Achievements are opened from the leaderboards callback, so the two dashboards start in
        // that order.
        play(signedIn("""
                gpg.showLeaderboards(function(ok, message)
                    assert(ok and message == 'displayed leaderboards dashboard', message)
                    gpg.showAchievements(function(ok, message)
                        assert(ok and message == 'displayed achievements dashboard', message)
                        love.event.quit()
                    end)
                end)
                """));
        // The last one started comes first.
        ShadowActivity activity = shadowOf(game.get());
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // Achievements must use request code 7778 and leaderboards 7777.
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS 7778", started.intent.getAction() + " " + started.requestCode);
        started = activity.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS 7777", started.intent.getAction() + " " + started.requestCode);
    }

    @Test
    public void aSavedGameLoadsUntilDeleted() throws Exception {
        // The payload holds a zero byte and char(200), so loading must return the saved bytes
        // unchanged. After deleteGame, the same load must report failure with nil data.
        play(signedIn("""
                local data = 'level\\0' .. string.char(200)
                gpg.saveGame('slot', data, 'Level 3', 60000, 'HIGHEST_PROGRESS', nil, 10, function(ok, message)
                    assert(ok and message == 'Game saved successfully', message)
                    gpg.loadGame('slot', 'HIGHEST_PROGRESS', function(ok, message, loaded)
                        assert(ok and message == 'Game loaded successfully' and loaded == data, message)
                        gpg.deleteGame('slot', 'HIGHEST_PROGRESS', function(ok, message)
                            assert(ok and message == 'Game deleted successfully', message)
                            gpg.loadGame('slot', 'HIGHEST_PROGRESS', function(ok, message, loaded)
                                assert(ok == false and loaded == nil, message)
                                love.event.quit()
                            end)
                        end)
                    end)
                end)
                """));
    }

    @Test
    public void unknownPolicyNamesAndEmptySnapshotNamesFailAtOnce() throws Exception {
        // All six callbacks must get the exact failure message with nil data, and the game quits
        // on the sixth. Policy names are case-sensitive, since highest_progress is rejected. With
        // an empty name and an unknown policy the policy error is reported, while LONGEST_PLAYTIME
        // and MOST_RECENTLY_MODIFIED pass the policy check and fail only on the empty name.
        play("""
                local gpg = require 'plugin.tpngoogleplaygames'
                local calls = 0
                local function fails(expected)
                    return function(ok, message, data)
                        assert(ok == false and message == expected and data == nil, message)
                        calls = calls + 1
                        if calls == 6 then love.event.quit() end
                    end
                end
                gpg.loadGame('slot', 'highest_progress', fails('invalid conflictPolicy rule: highest_progress'))
                gpg.saveGame('slot', 'x', 'd', 0, 'NEWEST', nil, nil, fails('invalid conflictPolicy rule: NEWEST'))
                gpg.deleteGame('', 'ANY', fails('invalid conflictPolicy rule: ANY'))
                gpg.loadGame('', 'HIGHEST_PROGRESS', fails('Invalid snapshotName'))
                gpg.saveGame('', 'x', 'd', 0, 'LONGEST_PLAYTIME', nil, nil, fails('Invalid snapshotName'))
                gpg.deleteGame('', 'MOST_RECENTLY_MODIFIED', fails('Invalid snapshotName'))
                """);
    }
}
