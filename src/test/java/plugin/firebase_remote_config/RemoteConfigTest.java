/*
 * Runs one Lua sequence against a server template set on FirebaseRemoteConfig. init reports false
 * before the first fetch and true after it. Fetched values stay invisible until activateFetched.
 * The typed getters read the active values, unknown keys give nil, and a second activation with
 * nothing new reports false.
 */
package plugin.firebase_remote_config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.junit.Test;
import org.love2d.android.GameTestCase;

public class RemoteConfigTest extends GameTestCase {
    /** One test: the fetch status and the active values live on in the process. */
    @Test
    public void fetchedValuesCountOnceActivatedAndUnknownKeysGiveNil() throws Exception {
        // The empty value checks that an empty string comes back as '' rather than nil.
        FirebaseRemoteConfig.setServerTemplate(Map.of("sound", "on", "speed", "2.5", "title", "Do Not Disturb", "empty", ""));
        playSteps("local rc = require 'plugin.firebase_remote_config'\n", """
                assert(rc.init() == false)
                rc.setDeveloperMode()
                rc.fetch(cb)
                assert(wait() == true)
                assert(rc.init() == true and rc.getString('title') == nil)
                rc.activateFetched(cb)
                assert(wait() == true)
                assert(rc.getBoolean('sound') == true and rc.getNumber('speed') == 2.5)
                assert(rc.getString('title') == 'Do Not Disturb' and rc.getString('empty') == '')
                assert(rc.getString('none') == nil and rc.getNumber('none') == nil and rc.getBoolean('none') == nil)
                rc.activateFetched(cb)
                assert(wait() == false)
                """);
    }
}
