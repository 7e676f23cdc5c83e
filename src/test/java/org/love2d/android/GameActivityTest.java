/*
 * Robolectric tests of GameActivity running Lua through GameTestCase. One checks that a registered
 * activity listener sees every lifecycle step in order, including an activity result. The other
 * checks that runtime events dispatched before the Lua handler exists still reach it, in the order
 * they were sent.
 */
package org.love2d.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.draderex.tpnlibrary.RecordingListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import plugin.tpnlibrarybase.RuntimeEvent;

public class GameActivityTest extends GameTestCase {
    @Test
    public void listenersFollowEachLifecycleStep() throws Exception {
        List<String> steps = new ArrayList<>();
        registerActivityListeners(new RecordingListener("game", steps));
        play("love.event.quit()");
        Intent request = new Intent("dashboard");
        // Request code 7 is the value the listener records, so the result step reads "game result
        // 7".
        game.get().startActivityForResult(request, 7);
        shadowOf(game.get()).receiveResult(request, Activity.RESULT_OK, null);
        game.pause().stop().destroy();
        // Cleared so the @After hook, which only acts on a non-null game, does not pause, stop and
        // destroy the activity a second time.
        game = null;
        assertEquals(List.of("game create", "game start", "game beforeResume", "game resume", "game result 7",
                "game pause", "game stop", "game destroy"), steps);
    }

    @Test
    public void eventsDispatchedBeforeTheHandlerExistsReachItInOrder() throws Exception {
        dispatchRuntimeEvent(new RuntimeEvent("first"));
        dispatchRuntimeEvent(new RuntimeEvent("second"));
        play("""
                local names = {}
                function love.runtimeevent(event)
                    if event.name == 'first' or event.name == 'second' then
                        names[#names + 1] = event.name
                    end
                    if #names == 2 then
                        assert(names[1] == 'first' and names[2] == 'second')
                        love.event.quit()
                    end
                end
                """);
    }
}
