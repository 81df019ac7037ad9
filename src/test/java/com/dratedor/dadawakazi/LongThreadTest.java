/*
 * Checks LongThread on its own. One test runs it with an empty image URL and reads back the record
 * file it writes. The other serves the image from a local HttpServer that holds each request until
 * a latch opens and then answers 404, and it counts the handler's messages. Those messages arrive
 * only while the main looper is idled, which idleFor does.
 */
package com.dratedor.dadawakazi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongThreadTest {

    /**
     * Sleeps in 50 ms steps and drains the main looper after each, so a call with 300 runs about
     * six rounds.
     */
    private static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savesTheRecordWhenTheJsonsFolderIsMissing() throws Exception {
        Handler handler = new Handler(Looper.getMainLooper());
        // No folder is made beforehand, so the expected file shows that LongThread creates jsons
        // itself; the record sits in an array keyed by the number 3.
        new LongThread(new JSONObject("{\"uniqueID\":\"a1\"}"), 3, "a1", "", handler).run();
        File saved = new File(Environment.getExternalStorageDirectory(), "WadadaWaKazi/jsons/3.json");
        assertEquals("{\"3\":[{\"uniqueID\":\"a1\"}]}", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void reportsOnceAfterTheDownloadEndsAlsoWhenItFails() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        final List<Integer> reports = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals("Thread Completed", msg.obj);
                reports.add(msg.what);
            }
        };
        try {
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/a1.jpg";
            // run() has to return before the server answers, because the latch is only opened
            // further down; a blocking download would hang the test here.
            new LongThread(new JSONObject("{\"uniqueID\":\"a1\"}"), 3, "a1", url, handler).run();
            idleFor(300);
            assertTrue(reports.isEmpty());

            answer.countDown();
            for (int i = 0; i < 100 && reports.isEmpty(); i++) {
                idleFor(50);
            }
            // The extra 200 ms would let a second report arrive, so the list must hold exactly one
            // 3.
            idleFor(200);
            assertEquals(List.of(3), reports);
        } finally {
            // Opening the latch again frees a handler thread still waiting if an assertion above
            // failed.
            answer.countDown();
            server.stop(0);
        }
    }
}
