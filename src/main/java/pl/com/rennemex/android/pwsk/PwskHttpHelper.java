/*
 * Both public calls go through one request method, which opens a fresh HttpURLConnection per call,
 * sends a body only for POST, accepts status 200 alone and reads the whole reply into memory
 * before wrapping it. Nothing is shared between calls, and the connection is released on every
 * path.
 */
package pl.com.rennemex.android.pwsk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GET and POST to the web service. The reply body is parsed into a PwskHttpResponse; a failed
 * connection, a timeout or an HTTP status other than 200 is thrown.
 */
public final class PwskHttpHelper {

    public static PwskHttpResponse getHttpContent(int timeout, String url) throws IOException {
        return request(timeout, url, null);
    }

    /**
     * Sends content (JSON text) as the UTF-8 body of a POST.
     */
    public static PwskHttpResponse postHttpContent(int timeout, String url, String content) throws IOException {
        return request(timeout, url, content);
    }

    /**
     * The timeout, in milliseconds, applies both to connecting and to each read.
     */
    private static PwskHttpResponse request(int timeout, String url, String content) throws IOException {
        // openConnection does not connect yet; timeouts and method must be set before
        // getOutputStream or getResponseCode opens the connection.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Without content the request stays a GET, the connection's default.
            if (content != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }
            }
            // This call sends the request, including any body already written, and waits for the
            // status line.
            int code = connection.getResponseCode();
            // Any status other than 200, even another 2xx such as 204, becomes an IOException.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the reply declares; a reply that
                // is not JSON still returns, as a response with result -1.
                return new PwskHttpResponse(body.toString("UTF-8"));
            }
        } finally {
            // Runs after success and after an exception alike.
            connection.disconnect();
        }
    }
}
