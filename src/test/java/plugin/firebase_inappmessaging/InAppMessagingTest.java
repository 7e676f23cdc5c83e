/*
 * Checks that the in-app messaging plug-in passes impression, click, dismiss and display-error
 * callbacks to the Lua listener once each and in order. It also checks that after the game is
 * destroyed a further trigger reaches no Lua code. A display component set on the
 * FirebaseInAppMessaging instance acts as the user: it reports a render error for the Broken
 * campaign, clicks Sale and dismisses every other campaign after an impression.
 */
package plugin.firebase_inappmessaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks.InAppMessagingErrorReason;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.love2d.android.GameTestCase;
import org.robolectric.shadows.ShadowLog;

import plugin.tpnlibrarybase.RuntimeEvent;

public class InAppMessagingTest extends GameTestCase {
    private static InAppMessage campaign(String id, String name) {
        // The action target ends with the campaign id, so the click event string can be matched
        // against it.
        return new InAppMessage(new CampaignMetadata(id, name), new Action("https://example.com/" + id));
    }

    @Test
    public void eachUserActionReachesLuaOnceAndNothingAfterTheGameIsDestroyed() throws Exception {
        // Maps trigger names to campaigns; 'none' has no entry, so triggering it shows nothing and
        // adds nothing to the expected sequence.
        FirebaseInAppMessaging.setServerCampaigns(Map.of("shop", campaign("c1", "Sale"),
                "level_end", campaign("c2", "News"), "broken", campaign("c3", "Broken")));
        // The user: clicks the sale, closes the news; the broken one fails to show.
        FirebaseInAppMessaging.getInstance().setMessageDisplayComponent((message, callbacks) -> {
            String name = message.getCampaignMetadata().getCampaignName();
            if (name.equals("Broken")) {
                callbacks.displayErrorEncountered(InAppMessagingErrorReason.UNSPECIFIED_RENDER_ERROR);
                return;
            }
            callbacks.impressionDetected();
            if (name.equals("Sale"))
                callbacks.messageClicked(message.getAction());
            else
                callbacks.messageDismissed(InAppMessagingDismissType.CLICK);
        });
        // Lua triggers after init and two resumes.
        start("""
                local iam = require 'plugin.firebase_inappmessaging'
                local seen, done = {}
                iam.registerListener(function(...)
                    assert(not done, 'called after the game ended')
                    seen[#seen + 1] = table.concat({...}, ' ')
                    if ... == 'display_error' then
                        local all = table.concat(seen, '|')
                        assert(all == 'impression c1 Sale|click c1 Sale https://example.com/c1|impression c2 News|'
                            .. 'dismiss c2 News|display_error c3 Broken UNSPECIFIED_RENDER_ERROR', all)
                        done = true
                        love.event.quit()
                    end
                end)
                iam.init()
                function love.runtimeevent(e)
                    if e.name ~= 'go' then return end
                    assert(not pcall(iam.triggerEvent))
                    for _, name in ipairs({'shop', 'none', 'level_end', 'broken'}) do iam.triggerEvent(name) end
                end
                """, 0);
        game.pause().resume();
        // The 'go' event makes Lua first check that triggerEvent with no name raises an error,
        // then trigger shop, none, level_end and broken in that order.
        dispatchRuntimeEvent(new RuntimeEvent("go"));
        runUntilQuit();
        game.pause().stop().destroy();
        game = null;
        // Triggered after destroy: if the listener were still called, its done assertion would
        // fail and log under the Lua tag.
        FirebaseInAppMessaging.getInstance().triggerEvent("shop");
        // Runs pending main-looper work, so any late callback has happened before the empty log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), ShadowLog.getLogsForTag("Lua"));
    }
}
