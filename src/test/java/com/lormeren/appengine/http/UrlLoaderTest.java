/*
 * Runs UrlLoader against a local JDK HTTP server and checks the request it sends and the Response
 * it builds. It covers default and custom headers, form and JSON bodies, an error status, a
 * dropped connection, and bodies encrypted with the application key. Each test gets a new server
 * on a free port. Its single handler stores the last exchange and request body in fields that the
 * assertions read after load returns. load runs the loader asynchronously and passes the single
 * Response through a one-slot queue.
 */
package com.lormeren.appengine.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.lormeren.appengine.info.ApplicationInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlLoaderTest {
    /**
     * 32 bytes, so an AES-256 key. The same bytes are set as the application key so UrlLoader can
     * decrypt what encrypt produced.
     */
    private static final byte[] KEY = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    /**
     * The last exchange and body the handler saw. They are overwritten by each request and read
     * only after load has returned.
     */
    private HttpExchange seen;
    private String seenBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which request reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen = exchange;
            // The body is read before the answer is sent, so the POST test can check what was
            // sent.
            seenBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = exchange.getRequestURI().getPath();
            // /secret answers with encrypted text, and every other path answers with text naming
            // its own path.
            byte[] answer = path.equals("/secret") ? encrypt("secret text") : ("answer to " + path).getBytes(StandardCharsets.UTF_8);
            if (path.equals("/cut")) {
                // The connection drops midway: part of a chunked body, and no end.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(answer);
                exchange.getResponseBody().flush();
                throw new IOException("dropped");
            }
            // The length is given up front, so the answer has a fixed length. /missing gets a 404
            // with the same kind of body.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Response load(Request request, boolean encrypted) throws Exception {
        // One slot is enough because the callback runs once. If nothing arrives within 20 seconds,
        // poll returns null to the caller.
        BlockingQueue<Response> responses = new ArrayBlockingQueue<Response>(1);
        UrlLoader loader = new UrlLoader(request);
        // Set before execute so the answer is decrypted with the application key.
        loader.hasDataEncrypted = encrypted;
        loader.execute(responses::add);
        return responses.poll(20, TimeUnit.SECONDS);
    }

    private Request request(HttpMethod method, String path) {
        return new Request(method, "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    private static byte[] encrypt(String text) {
        try {
            // The 12-byte nonce is placed in front of the ciphertext, so the reader takes it from
            // the start of the body.
            byte[] nonce = "twelve bytes".getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit authentication tag, which doFinal appends to the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] body = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, body, 0, nonce.length);
            System.arraycopy(sealed, 0, body, nonce.length, sealed.length);
            // The body is Base64 of nonce, ciphertext and tag, in that order.
            return Base64.getEncoder().encode(body);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void getSendsDefaultAndCustomHeadersAndReadsTheAnswer() throws Exception {
        Request request = request(HttpMethod.GET, "/plain");
        request.getHeaders().put("X-Custom", "custom value");
        Response response = load(request, false);

        assertEquals(200, response.getHttpStatus());
        assertEquals("answer to /plain", response.getBody());
        assertEquals("GET", seen.getRequestMethod());
        assertEquals("custom value", seen.getRequestHeaders().getFirst("X-Custom"));
        // These three headers are sent although the request never set them.
        assertEquals("EXAMPLE_IDENTIFIER_ANDROID", seen.getRequestHeaders().getFirst("X-GZ-APP-IDENTIFIER"));
        assertEquals("ANDROID", seen.getRequestHeaders().getFirst("X-GZ-PLATFORM"));
        assertEquals("1.5.12", seen.getRequestHeaders().getFirst("X-GZ-APPENGINE-VERSION"));

        // Timeouts under a second together still leave the request that much time.
        Request quick = request(HttpMethod.GET, "/missing");
        quick.setConnectTimeout(400);
        quick.setReadTimeout(500);
        Response missing = load(quick, false);
        assertEquals(404, missing.getHttpStatus());
        // A 404 still yields its body, not null.
        assertEquals("answer to /missing", missing.getBody());

        Response cut = load(request(HttpMethod.GET, "/cut"), false);
        // A body cut off midway gives a status other than 200 and no body, rather than the partial
        // text.
        assertNotEquals(200, cut.getHttpStatus());
        assertNull(cut.getBody());
    }

    @Test
    public void postSendsFormDataOrAJsonBody() throws Exception {
        Request form = request(HttpMethod.POST, "/form");
        form.getFormData().put("name", "a b&c");
        load(form, false);
        // Form fields are URL-encoded: the space becomes + and the & becomes %26.
        assertEquals("name=a+b%26c", seenBody);

        Request json = request(HttpMethod.POST, "/json");
        json.setBodyData("{\"a\":1}");
        load(json, false);
        assertEquals("{\"a\":1}", seenBody);
        // setBodyData sends the text unchanged and labels it application/json.
        assertEquals("application/json", seen.getRequestHeaders().getFirst("Content-Type"));
    }

    @Test
    public void anEncryptedBodyIsDecryptedWithTheApplicationKey() throws Exception {
        ApplicationInfo.getInstance().configApplicationKey(KEY);
        assertEquals("secret text", load(request(HttpMethod.GET, "/secret"), true).getBody());

        ApplicationInfo.getInstance().configApplicationKey("another key, also 32 bytes long.".getBytes(StandardCharsets.UTF_8));
        // With another 32-byte key the GCM tag check fails. The loader then reports a status other
        // than 200 instead of a body.
        Response wrongKey = load(request(HttpMethod.GET, "/secret"), true);
        assertNotEquals(200, wrongKey.getHttpStatus());
    }
}
