/*
 * Checks the Lua networking module end to end. Each test queues responses on a local
 * MockWebServer, runs Lua code that calls net.request, and asserts inside Lua on the event table
 * passed to its listener. It then inspects what the server received or what was written to disk.
 * Each Lua snippet calls love.event.quit once its last assertion has passed. The tests cover
 * headers in both directions, POST bodies, writing the body to a file and deleting it on failure,
 * download progress, refused connections, cancelling by id or by stopping the activity, and
 * argument checks.
 */
package plugin.tpnnetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.love2d.android.GameRunner;
import org.love2d.android.GameTestCase;

public class NetworkingTest extends GameTestCase {
    /**
     * As a JUnit rule the server is started before each test and shut down after it, so every test
     * gets its own port and its own response queue.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /** The Lua code with net, the module, and URL, the local server's address. */
    private String lua(String code) {
        // server.url("/") ends in a slash, so URL .. 'scores' requests /scores. The address is
        // pasted between single quotes in the Lua source.
        return "local net = require 'plugin.tpnnetworking'\nlocal URL = '" + server.url("/") + "'\n" + code;
    }

    @Test
    public void getWithHeadersEndsWithStatusLowerCasedHeadersAndBody() throws Exception {
        // The same header is sent with two spellings. The listener must see only the lower-cased
        // key x-token, holding the later value 'last' rather than 'first'.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("hello")
                .addHeader("X-Token", "first").addHeader("x-token", "last"));
        // id is declared before the call so the listener's closure sees the string that request
        // returns, and can match it against event.requestId.
        play(lua("""
                local id
                id = net.request(URL .. 'scores', 'GET', function(event)
                    assert(event.name == 'networkRequest' and event.phase == 'ended' and event.requestId == id)
                    assert(event.isError == false and event.status == 201 and event.response == 'hello')
                    assert(event.responseHeaders['x-token'] == 'last', event.responseHeaders['x-token'])
                    love.event.quit()
                end, {headers = {['X-Game'] = 'dnd'}})
                assert(type(id) == 'string')
                """));
        // The header given in options.headers must reach the server unchanged.
        assertEquals("dnd", server.takeRequest().getHeader("X-Game"));
    }

    @Test
    public void postSendsTheBodyOrAnEmptyOne() throws Exception {
        // Responses are served in queue order. The second POST is only issued from the first one's
        // listener, so 'saved' answers the request with a body and 'empty' answers the one
        // without.
        server.enqueue(new MockResponse().setBody("saved"));
        server.enqueue(new MockResponse().setBody("empty"));
        play(lua("""
                net.request(URL, 'POST', function(event)
                    assert(event.status == 200 and event.response == 'saved')
                    net.request(URL, 'POST', function(event)
                        assert(event.status == 200 and event.response == 'empty')
                        love.event.quit()
                    end)
                end, {body = 'score=10'})
                """));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("score=10", request.getBody().readUtf8());
        request = server.takeRequest();
        // A POST with no body option still goes out as POST, with a body of zero bytes.
        assertEquals("POST 0", request.getMethod() + " " + request.getBodySize());
    }

    @Test
    public void aResponseFilenameWritesTheBodyToThatFile() throws Exception {
        server.enqueue(new MockResponse().setBody("level data"));
        File file = new File(folder.getRoot(), "level.dat");
        // FILE in the Lua source is replaced by the file's path. With response.filename set, the
        // body goes to that file and event.response is nil.
        play(lua("""
                net.request(URL, 'GET', function(event)
                    assert(event.isError == false and event.response == nil)
                    love.event.quit()
                end, {response = {filename = 'FILE'}})
                """.replace("FILE", file.getPath())));
        assertEquals("level data", Files.readString(file.toPath()));
    }

    @Test
    public void aWriteErrorDeletesThePartialDownload() throws Exception {
        // The server sends 200000 bytes and disconnects partway through the body, so the download
        // fails after part of it may already have reached big.dat.
        server.enqueue(new MockResponse().setBody("x".repeat(200000))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        File file = new File(folder.getRoot(), "big.dat");
        play(lua("""
                net.request(URL, 'GET', function(event)
                    assert(event.isError == true and event.status == -1)
                    love.event.quit()
                end, {response = {filename = 'FILE'}})
                """.replace("FILE", file.getPath())));
        // The failed download must leave no file behind.
        assertFalse(file.exists());
    }

    @Test
    public void downloadProgressComesBeforeTheEnd() throws Exception {
        // With progress = 'download', the listener gets progress events first. The last of them
        // must report all 10 bytes out of 10 expected, before the ended event arrives with the
        // full body.
        server.enqueue(new MockResponse().setBody("0123456789"));
        play(lua("""
                local last
                net.request(URL, 'GET', function(event)
                    if event.phase == 'progress' then
                        last = event
                    else
                        assert(last.bytesTransferred == 10 and last.bytesEstimated == 10)
                        assert(event.response == '0123456789')
                        love.event.quit()
                    end
                end, {progress = 'download'})
                """));
    }

    @Test
    public void aRefusedConnectionEndsWithAnError() throws Exception {
        // Starting and then shutting down a second server yields an address on which nothing
        // listens, so the connection is refused.
        MockWebServer closed = new MockWebServer();
        closed.start();
        String url = closed.url("/").toString();
        closed.shutdown();
        // lua() is not used here, since it would insert the rule server's address. A refused call
        // must end as an error with status -1 and a non-nil response.
        play("""
                require('plugin.tpnnetworking').request('URL', 'GET', function(event)
                    assert(event.isError == true and event.status == -1 and event.response ~= nil)
                    love.event.quit()
                end)
                """.replace("URL", url));
    }

    @Test
    public void cancelEndsThatCallWithAnError() throws Exception {
        // The 5-second header delay keeps the request in flight, so net.cancel runs before any
        // response arrives. The listener must then get an error event carrying the cancelled id.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(5, TimeUnit.SECONDS));
        play(lua("""
                local id
                id = net.request(URL, 'GET', function(event)
                    assert(event.isError == true and event.requestId == id)
                    love.event.quit()
                end)
                net.cancel(id)
                """));
    }

    @Test
    public void stoppingTheActivityCancelsEveryCall() throws Exception {
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(5, TimeUnit.SECONDS));
        start(lua("""
                net.request(URL, 'GET', function(event)
                    assert(event.isError == true)
                    love.event.quit()
                end)
                """), 0);
        // Waits for the request to reach the server, so the call is still pending when the
        // activity is paused and stopped.
        server.takeRequest(5, TimeUnit.SECONDS);
        // Stopping must end the pending call with an error event, which lets the Lua listener
        // quit.
        game.pause().stop();
        runUntilQuit();
    }

    @Test
    public void missingOrWrongArgumentsRaiseLuaErrors() throws Exception {
        // pcall keeps each error inside Lua. Calling with no arguments, with a table as the URL,
        // or with a table as a header value must each raise a Lua argument error.
        play(lua("""
                local ok, message = pcall(net.request)
                assert(not ok and message:find("bad argument #1 to 'request'", 1, true), message)
                ok, message = pcall(net.request, {}, 'GET', function() end)
                assert(not ok and message:find('string expected, got table', 1, true), message)
                ok, message = pcall(net.request, URL, 'GET', function() end, {headers = {A = {}}})
                assert(not ok and message:find('bad argument', 1, true), message)
                love.event.quit()
                """));
    }
}
