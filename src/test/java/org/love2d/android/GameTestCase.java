package org.love2d.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import plugin.tpnlibrarybase.TPNEnvironmentBase;

/**
 * Runs Lua code as the game, through GameActivity and require as the engine does. The Lua code
 * checks its results with assert and ends with love.event.quit().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase extends TPNEnvironmentBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected ActivityController<GameActivity> game;

    /** Starts the game and runs it; it must quit in time without a Lua error. */
    protected void play(String lua) throws Exception {
        start(lua, 0);
        runUntilQuit();
    }

    /**
     * Plays the setup, then the steps in a coroutine, where wait() gives the values that cb, a
     * callback for the plug-ins, was called with; the game quits after the last step.
     */
    protected void playSteps(String setup, String steps) throws Exception {
        play(setup + """
                wait = coroutine.yield
                function cb(...) assert(coroutine.resume(co, ...)) end
                co = coroutine.create(function()
                """ + steps + """
                love.event.quit()
                end)
                cb()
                """);
    }

    /** Starts the game and runs it for the given time. */
    protected void start(String lua, long millis) throws Exception {
        File file = folder.newFile();
        Files.writeString(file.toPath(), lua);
        game = GameRunner.play(file.getPath(), millis);
    }

    protected void runUntilQuit() throws Exception {
        GameRunner.runUntilQuit(game, 10000);
        assertEquals("", String.join("\n", logged("Lua")));
        assertTrue("the game did not quit", game.get().isFinishing());
    }

    /** The messages logged under the tag, in order; for one logged with an exception, the exception. */
    protected static List<String> logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.throwable == null ? log.msg : log.throwable.toString()).toList();
    }

    @After
    public void endGame() {
        if (game != null)
            game.pause().stop().destroy();
        // Plug-ins stay registered for the process; the next test starts a new game.
        activityListeners.clear();
    }
}
