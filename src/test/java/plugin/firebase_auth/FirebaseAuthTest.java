/*
 * Drives the Firebase Auth plug-in from Lua through playSteps. Each scenario first runs init and
 * then logoutGame. Every call passes cb, and wait() returns the ok flag and the values that call
 * reported. The scenarios cover installation (anonymous) login, linking and signing in with email
 * and password, ID tokens, and the error codes that failures map to.
 */
package plugin.firebase_auth;

import org.junit.Test;
import org.love2d.android.GameTestCase;

public class FirebaseAuthTest extends GameTestCase {
    /**
     * Prepends a signed-out start, so each test begins with no user whatever an earlier test left.
     */
    private void playSignedOut(String steps) throws Exception {
        playSteps("local auth = require 'plugin.firebase_auth' auth.init() auth.logoutGame()\n", steps);
    }

    @Test
    public void anonymousUserLinksAnEmailAndSignsInWithIt() throws Exception {
        // Expects a second installation login to fail while signed in and init to keep the current
        // user. Linking must keep the same uid and clear the anonymous flag. After logout a new
        // installation login gives a different uid, and the email login returns the linked uid.
        playSignedOut("""
                assert(auth.getGameUserId() == nil and auth.isAnonymous() == false)
                assert(auth.getFirebaseProjectId() == 'do-not-disturb-5d2c1')
                auth.loginWithInstallation(cb)
                local ok, uid = wait()
                assert(ok and #uid > 0 and auth.isAnonymous() and auth.getGameUserId() == uid)
                auth.loginWithInstallation(cb)
                local ok, message = wait()
                assert(not ok and message:find('already logged in'), message)
                auth.init()
                assert(auth.getGameUserId() == uid)
                auth.linkGameWithEmailAndPassword('ann@example.com', 'secret1', cb)
                local ok, id, code = wait()
                assert(ok and id == uid and code == '' and not auth.isAnonymous())
                auth.logoutGame()
                assert(auth.getGameUserId() == nil)
                auth.loginWithInstallation(cb)
                local ok, other = wait()
                assert(ok and other ~= uid)
                auth.logoutGame()
                auth.loginToGameWithEmailAndPassword('ann@example.com', 'secret1', cb)
                local ok, id, code = wait()
                assert(ok and id == uid and code == '' and not auth.isAnonymous())
                """);
    }

    @Test
    public void tokensNeedAUserAndAForcedRefreshGivesANewOne() throws Exception {
        // A token fetch before any login fails with a not-logged-in message. After login,
        // getGameUserIdToken returns the same token as the fetch, and only the forced refresh
        // yields a different one.
        playSignedOut("""
                auth.fetchGameUserIdToken(cb)
                local ok, message = wait()
                assert(not ok and message:find('not logged in'), message)
                auth.loginWithInstallation(cb)
                wait()
                auth.fetchGameUserIdToken(cb)
                local ok, token = wait()
                auth.getGameUserIdToken(cb)
                local ok2, same = wait()
                auth.getGameUserIdTokenWithForceRefresh(cb)
                local ok3, new = wait()
                assert(ok and ok2 and ok3 and #token > 0 and same == token and new ~= token)
                """);
    }

    @Test
    public void failuresGiveTheMappedErrorCodes() throws Exception {
        // Expected codes: linking with no user gives 'other'. An empty email on login, or an empty
        // password or malformed email on link, gives invalid_credential. Linking an email already
        // linked to another user gives email_already_in_use. A wrong password, unknown email or
        // malformed email on login gives invalid_credential.
        playSignedOut("""
                local link, login = auth.linkGameWithEmailAndPassword, auth.loginToGameWithEmailAndPassword
                local function fails(f, email, password, code)
                    f(email, password, cb)
                    local ok, message, got = wait()
                    assert(not ok and #message > 0 and got == code, email .. ': ' .. tostring(got))
                end
                fails(link, 'bob@example.com', 'secret1', 'other')
                fails(login, '', 'secret1', 'invalid_credential')
                auth.loginWithInstallation(cb)
                wait()
                fails(link, 'bob@example.com', '', 'invalid_credential')
                fails(link, 'bob at example', 'secret1', 'invalid_credential')
                link('bob@example.com', 'secret1', cb)
                assert(wait())
                auth.logoutGame()
                auth.loginWithInstallation(cb)
                wait()
                fails(link, 'bob@example.com', 'secret2', 'email_already_in_use')
                fails(login, 'bob@example.com', 'wrong12', 'invalid_credential')
                fails(login, 'nobody@example.com', 'secret1', 'invalid_credential')
                fails(login, 'bob at example', 'secret1', 'invalid_credential')
                """);
    }
}
