/*
 * Tests the messaging plug-in by starting MessageListenerService with intents, the way the
 * platform hands over messages and new tokens. Each test starts the game with a Lua handler,
 * delivers one or more intents and waits for Lua to quit. It then checks which runtime events
 * reached Lua, what was logged for analytics, which exceptions were logged and which notifications
 * were posted.
 */
package plugin.firebase_messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.love2d.android.GameActivity;
import org.love2d.android.GameTestCase;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import plugin.tpnlibrarybase.RuntimeEvent;

public class MessagingTest extends GameTestCase {
    /** Starts the service with the intent, as Android does. */
    private void deliver(Intent intent) {
        // Runs the whole service lifecycle for one intent: create, a single start command with
        // start id 1, then destroy.
        Robolectric.buildService(MessageListenerService.class, intent).create().startCommand(0, 1).destroy();
    }

    private void deliverMessage(String... keysAndValues) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Reads the arguments as key, value pairs and stores each pair as a string extra, so it
        // needs an even number of arguments.
        for (int i = 0; i < keysAndValues.length; i += 2)
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        deliver(intent);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    @Test
    public void aDataMessageReachesLuaAndItsNotificationOpensTheGame() throws Exception {
        // Lua quits only after the data event for p1 and then the launch event for p1, so both
        // must arrive, in that order.
        start("""
                local data
                function love.runtimeevent(e)
                    if e.name == '_dataNotification' then
                        assert(e.type == 'remote' and e.data == 'level=3' and e.messageId == 'p1')
                        data = e
                    elseif e.name == '_launchNotification' then
                        assert(data and e.type == 'remote' and e.messageId == 'p1')
                        love.event.quit()
                    end
                end
                """, 0);
        // A complete message with push_id, game_data and notification JSON holding a title and a
        // body should give one analytics event, one data event and one notification.
        deliverMessage("push_id", "p1", "game_data", "level=3", "notification", "{\"title\": \"Gift\", \"body\": \"Come back\"}");
        assertEquals(List.of("logEvent tp_push_received Bundle[{push_id=p1}]"), logged("FirebaseAnalytics"));
        // The notification is expected to be posted under id 2.
        Notification notification = notifications().getNotification(2);
        assertEquals("Gift", shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        // Tapping the notification must start GameActivity; passing that intent to the running
        // game as a new intent produces the launch event that ends the test.
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), tapped.getComponent().getClassName());
        game.newIntent(tapped);
        runUntilQuit();
    }

    @Test
    public void aNewTokenReachesLuaAsARegistration() throws Exception {
        start("""
                function love.runtimeevent(e)
                    if e.name == '_firebase' then
                        assert(e.type == 'registration' and e.token == 'tok-A-1111', e.token)
                        love.event.quit()
                    end
                end
                """, 0);
        // The token travels as an extra of the NEW_TOKEN intent; Lua expects it in a _firebase
        // event of type registration.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-A-1111"));
        runUntilQuit();
    }

    @Test
    public void invalidMessagesDispatchNothingAndABadNotificationShowsNothing() throws Exception {
        start("""
                local ids = {}
                function love.runtimeevent(e)
                    if e.name == '_dataNotification' then ids[#ids + 1] = e.messageId end
                    if e.name == 'done' then
                        assert(table.concat(ids, ',') == 'd', table.concat(ids, ','))
                        love.event.quit()
                    end
                end
                """, 0);
        // Of these four messages only d may reach Lua or analytics; d's notification JSON is cut
        // off before its closing brace.
        deliverMessage("push_id", "a", "game_data", "x", "af-uinstall-tracking", "1");
        deliverMessage("game_data", "x");
        deliverMessage("push_id", "c");
        deliverMessage("push_id", "d", "game_data", "x", "notification", "{\"title\": \"t\"");
        // Sent after all four deliveries, so Lua checks the collected ids only once they are done.
        dispatchRuntimeEvent(new RuntimeEvent("done"));
        runUntilQuit();
        assertEquals(List.of("logEvent tp_push_received Bundle[{push_id=d}]"), logged("FirebaseAnalytics"));
        List<String> exceptions = logged("GameActivity");
        // Three exceptions are expected under the GameActivity tag: two mentioning Missing
        // push_id, then a JSONException.
        assertEquals(3, exceptions.size());
        assertTrue(exceptions.get(0).contains("Missing push_id") && exceptions.get(1).contains("Missing push_id"));
        assertTrue(exceptions.get(2).startsWith("org.json.JSONException"));
        // d's broken notification JSON must leave nothing posted, even though its data event went
        // through.
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
