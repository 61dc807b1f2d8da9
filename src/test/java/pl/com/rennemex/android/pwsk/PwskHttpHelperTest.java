/*
 * Runs PwskHttpHelper's GET and POST calls against an in-process HttpServer on a free loopback
 * port, where each context returns a canned reply. setUp starts a new server before every test and
 * tearDown stops it, so each test gets a fresh port, kept in base. The tests read the parsed
 * PwskHttpResponse (result code, version with a caller default, message and content object) and
 * expect IOException for an HTTP error status and for a refused connection.
 */
package pl.com.rennemex.android.pwsk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Web-service calls against a small local server: the reply envelope (REZULTAT, WERSJA,
 * KOMUNIKAT, ZAWARTOSC), the JSON body of a POST, and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class PwskHttpHelperTest {
    /**
     * Created anew for each test and bound to loopback only.
     */
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> reply(exchange, 200,
                "{\"REZULTAT\":0,\"WERSJA\":7,\"KOMUNIKAT\":\"\",\"ZAWARTOSC\":{\"OPER\":[{\"OPER_PK\":1}]}}"));
        // The spaces around the message let the test check that getMessage trims it.
        server.createContext("/refused", exchange -> reply(exchange, 200,
                "{\"REZULTAT\":2,\"KOMUNIKAT\":\" unknown device \"}"));
        // Status 200 but a body that is not JSON, so the call reaches the parse-failure path and
        // not the HTTP-error path.
        server.createContext("/html", exchange -> reply(exchange, 200, "<html>Service unavailable</html>"));
        // Puts the posted body, as received, in ZAWARTOSC.
        server.createContext("/outputdata", exchange -> reply(exchange, 200, "POST".equals(exchange.getRequestMethod())
                ? "{\"REZULTAT\":0,\"ZAWARTOSC\":" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}"
                : "{\"REZULTAT\":9}"));
        server.start();
        // The port is read back after binding, because the system chose it.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The length header is the byte count, not the character count: "łódź" is 4 characters but 7
     * UTF-8 bytes. Closing the response stream in try-with-resources ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void replyEnvelopeIsParsed() throws Exception {
        // The context matches on the path only, so the query string is sent but never checked.
        PwskHttpResponse ok = PwskHttpHelper.getHttpContent(3000, base + "/login?app=12&api=6");
        assertEquals(0, ok.getResult());
        // WERSJA is 7 here, so the default of 3 passed to getVersion is not used.
        assertEquals(7, ok.getVersion(3));
        assertEquals(1, ok.getContent().optJSONArray("OPER").optJSONObject(0).optLong("OPER_PK"));

        // REZULTAT != 0 carries the trimmed KOMUNIKAT; a missing ZAWARTOSC is {} and a missing
        // WERSJA gives the caller's default.
        PwskHttpResponse refused = PwskHttpHelper.getHttpContent(3000, base + "/refused");
        assertEquals(2, refused.getResult());
        assertEquals("unknown device", refused.getMessage());
        assertEquals(0, refused.getContent().length());
        assertEquals(3, refused.getVersion(3));

        // A reply that is not JSON gives -1 with the parser's message.
        PwskHttpResponse html = PwskHttpHelper.getHttpContent(3000, base + "/html");
        assertEquals(-1, html.getResult());
        assertFalse(html.getMessage().isEmpty());
        assertEquals(0, html.getContent().length());
    }

    @Test
    public void postSendsJsonBodyAndFailuresAreThrown() throws Exception {
        // The body holds Polish letters, so the echo checks UTF-8 on both the request and the
        // reply.
        PwskHttpResponse echoed = PwskHttpHelper.postHttpContent(3000, base + "/outputdata",
                "{\"WERSJA\":2,\"STANOWISKO_OPIS\":\"Magazyn łódź\"}");
        assertEquals(0, echoed.getResult());
        assertEquals(2, echoed.getContent().optLong("WERSJA"));
        assertEquals("Magazyn łódź", echoed.getContent().optString("STANOWISKO_OPIS"));

        // /nothing-here has no context, so the server answers 404. :1/login targets port 1 on
        // loopback, where this test's server does not listen. Both must throw IOException rather
        // than return a -1 response.
        for (String path : new String[]{"/nothing-here", ":1/login"}) {
            try {
                PwskHttpHelper.getHttpContent(3000, (path.startsWith(":") ? "http://127.0.0.1" : base) + path);
                fail(path);
            } catch (IOException e) {
                // getExceptionMessage must give some text for both kinds of failure.
                assertTrue(PwskUtils.getExceptionMessage(e).length() > 0);
            }
        }
    }
}
