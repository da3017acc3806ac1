/*
 * Tests the HTTP helpers against a local HttpServer. The server echoes each request as "method URI
 * content-type" on the first line, followed by the body, so each assertion reads exactly what the
 * client sent. One test drives BusinessManager.doRequest through its listener on Robolectric's
 * main looper. The other tests call PtHttpClientUtils directly to cover GET with key substitution
 * in the URL, multipart upload, file download, and a server that cannot be reached. Each test gets
 * a new server on a free port, started before the test and stopped after it.
 */
package com.welnovel.business;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welnovel.business.httpcomponent.PtHttpClientUtils;
import com.welnovel.business.httpcomponent.PtHttpConstants;
import com.welnovel.business.listener.RequestListener;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library jobs of com.welnovel.business against a small echo server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BusinessManagerTest {
    private HttpServer server;
    private String base;

    @Before
    public void startEcho() throws Exception {
        // Port 0 lets the OS choose a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // getFirst returns null when the request has no Content-Type, and string concatenation
            // then echoes the word null.
            byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body).getBytes(StandardCharsets.UTF_8);
            // The content length counts UTF-8 bytes, not characters, because the echoed body can
            // contain Chinese text.
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopEcho() {
        server.stop(0);
    }

    @Test
    public void doRequestPostsFormWithAppOsAndAnswersOnMainThread() throws Exception {
        List<String> calls = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("name", "张三");
        BusinessManager.getInstance().doRequest(base + "/app/x", params, new RequestListener() {
            public void onPreExecute() {
                calls.add("pre");
            }

            public void onPostExecute(String result) {
                // Fails the test if the result is delivered on any thread other than the main one.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                calls.add(result);
            }
        });
        // Polls for up to 10 s. Idling the main looper runs the callbacks that the background
        // request posts, and the sleep gives the network thread time to progress.
        long end = System.currentTimeMillis() + 10000;
        while (calls.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("pre", calls.get(0));
        String result = calls.get(1);
        assertTrue(result, result.startsWith("POST /app/x application/x-www-form-urlencoded"));
        // appOS is added by doRequest itself; it is not in the params map passed in.
        assertTrue(result, result.contains("appOS=android"));
        // The parameter must arrive URL-encoded as UTF-8, with each of the two characters becoming
        // three percent-escaped bytes.
        assertTrue(result, result.contains("name=%E5%BC%A0%E4%B8%89"));
    }

    @Test
    public void doRequestWithEmptyUrlCallsNothingBack() throws Exception {
        List<String> calls = new ArrayList<>();
        // With an empty URL, neither callback runs, not even onPreExecute.
        BusinessManager.getInstance().doRequest("", new HashMap<>(), new RequestListener() {
            public void onPreExecute() {
                calls.add("pre");
            }

            public void onPostExecute(String result) {
                calls.add(result);
            }
        });
        // The short wait and the idle let any stray callback land before the list is checked for
        // emptiness.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void doGetReplacesEachKeyInTheUrl() {
        Map<String, String> params = new HashMap<>();
        // The key is the literal placeholder text. The trailing space in the assertion below shows
        // the value was put into the path and no query string was appended.
        params.put("{id}", "42");
        String result = PtHttpClientUtils.doGet(PtHttpClientUtils.getHttpClient(), base + "/coach/{id}/photo", params);
        assertTrue(result, result.startsWith("GET /coach/42/photo "));
    }

    @Test
    public void postFileSendsTextAndFileParts() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes());
        Map<String, String> params = new HashMap<>();
        params.put("courseId", "7");
        Map<String, File> files = new HashMap<>();
        files.put("image", file);
        String result = PtHttpClientUtils.postFile(PtHttpClientUtils.getHttpClient(), base + "/up", params, files);
        assertTrue(result, result.startsWith("POST /up multipart/form-data"));
        // The part headers end in a blank line, then the value follows, then CRLF comes before the
        // next boundary.
        assertTrue(result, result.contains("name=\"courseId\"") && result.contains("\r\n\r\n7\r\n"));
        // The file part carries the field name and the temp file's own name, followed by its
        // bytes.
        assertTrue(result, result.contains("name=\"image\"; filename=\"" + file.getName() + "\"") && result.contains("JPEGDATA"));
    }

    @Test
    public void getFileSavesTheBodyAndKeepsItOnAnErrorStatus() throws Exception {
        // The sub directory does not exist yet, so getFile must create the parent directories
        // before it can succeed.
        File file = new File(Files.createTempDirectory("dl").toFile(), "sub/app.apk");
        assertEquals(PtHttpConstants.SUCCESSFUL, PtHttpClientUtils.getFile(PtHttpClientUtils.getHttpClient(), base + "/apk", file));
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("GET /apk "));
        // This more specific context takes /gone away from the root echo handler and answers 404.
        server.createContext("/gone", ex -> {
            byte[] out = "Not Found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        assertEquals(PtHttpConstants.FAILURE, PtHttpClientUtils.getFile(PtHttpClientUtils.getHttpClient(), base + "/gone", file));
        // After the failed download, the file still holds the earlier body: an error status does
        // not overwrite it.
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("GET /apk "));
    }

    @Test
    public void unreachableServerGivesFailure() {
        // Stopping the server first makes every connection below fail.
        server.stop(0);
        assertEquals(PtHttpConstants.FAILURE, PtHttpClientUtils.doGet(PtHttpClientUtils.getHttpClient(), base + "/x", new HashMap<>()));
        assertEquals(PtHttpConstants.FAILURE, PtHttpClientUtils.getFile(PtHttpClientUtils.getHttpClient(), base + "/x", new File("/tmp/none")));
    }
}
