/*
 * Checks that isEnabled follows a system property: false when it is unset and true when it is
 * "true".
 */
package plugin.tpndebugmode;

import org.junit.Test;
import org.love2d.android.GameTestCase;
import org.robolectric.shadows.ShadowSystemProperties;

public class DebugModeTest extends GameTestCase {
    @Test
    public void isEnabledIsFalseWhenThePropertyIsUnset() throws Exception {
        play("assert(require('plugin.tpndebugmode').isEnabled() == false) love.event.quit()");
    }

    @Test
    public void isEnabledIsTrueWhenThePropertyIsTrue() throws Exception {
        // Set before play starts the game, so the plug-in already sees the property on its first
        // read.
        ShadowSystemProperties.override("debug.draderex.debugmode", "true");
        play("assert(require('plugin.tpndebugmode').isEnabled() == true) love.event.quit()");
    }
}
