/*
 * The host's start command, not a test (surefire's default run leaves it out):
 *   mvn -q test -Dtest=GameRunner -Dgame=example/main.lua [-Dseconds=10]
 * Launches GameActivity under Robolectric with the Lua file, sends logcat to stdout and runs the
 * main looper until love.event.quit() or the seconds have passed. -Ddebug.draderex.debugmode=true
 * sets that Android system property.
 */
package org.love2d.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    private static final String DEBUG_MODE = "debug.draderex.debugmode";

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        if (System.getProperty(DEBUG_MODE) != null)
            ShadowSystemProperties.override(DEBUG_MODE, System.getProperty(DEBUG_MODE));
        play(System.getProperty("game", "example/main.lua"), Long.getLong("seconds", 10) * 1000)
                .pause().stop().destroy();
    }

    /**
     * Launches GameActivity with the Lua file and runs it until the game quits or the time is up.
     */
    public static ActivityController<GameActivity> play(String game, long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the content providers the manifest declares at app start; Robolectric
        // leaves that to the test.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        if (providers != null)
            for (ProviderInfo provider : providers)
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        // A real device always has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(app.getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1d9b2a7c3f4d60");
        Intent intent = new Intent(app, GameActivity.class)
                .putExtra("game", game);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        runUntilQuit(controller, millis);
        return controller;
    }

    /**
     * Runs the main looper, its clock following real time, until the game quits or the time is up.
     */
    public static void runUntilQuit(ActivityController<GameActivity> controller, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!controller.get().isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
    }
}
