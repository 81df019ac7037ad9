/*
 * Runs splash against a local HttpServer on the port from server_url, which serves the listing and
 * one image per record. It idles the main looper until splash starts MainActivity, then checks the
 * "list" extra and the saved record and image files, all named by record index. A second test
 * starts no server and expects splash to stay open.
 */
package com.dratedor.dadawakazi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private static final String RECORD_0 = "{\"uniqueID\":\"a1\",\"Mtangazaji\":\"asha\",\"Maelezo1\":\"Kupika\","
            + "\"Maelezo2\":\"Uzoefu miaka 3\",\"Mtaa\":\"sinza\",\"umri\":\"25\",\"Namba\":\"0711000111\"}";
    private static final String RECORD_1 = "{\"uniqueID\":\"b2\",\"Mtangazaji\":\"rehema\",\"Maelezo1\":\"Kufua\","
            + "\"Maelezo2\":\"Uzoefu miaka 5\",\"Mtaa\":\"mbezi\",\"umri\":\"31\",\"Namba\":\"0722000222\"}";

    /**
     * Sends status 200 with the exact body length, then the body; each path gets its own context.
     */
    private static void serve(HttpServer server, String path, final byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * Returns the first started intent, or null once millis has passed; idling the looper is what
     * lets splash's handler run.
     */
    private static Intent idleUntilStarted(splash activity, long millis) throws InterruptedException {
        Intent started = null;
        for (long end = System.currentTimeMillis() + millis; started == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void savesEveryRecordThenOpensMainActivity() throws Exception {
        // Only the port is taken from server_url, so the URL has to reach this machine, and its
        // path must be the root, since the contexts are /mtu.json and /images/.
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        byte[] image0 = {1, 2, 3};
        byte[] image1 = {4, 5, 6, 7};
        serve(server, "/mtu.json", ("{\"mtu\":[" + RECORD_0 + "," + RECORD_1 + "]}").getBytes(StandardCharsets.UTF_8));
        serve(server, "/images/a1.jpg", image0);
        serve(server, "/images/b2.jpg", image1);
        server.start();
        File folder = new File(Environment.getExternalStorageDirectory(), "WadadaWaKazi");
        new File(folder, "jsons").mkdirs();
        try {
            splash activity = Robolectric.setupActivity(splash.class);
            Intent started = idleUntilStarted(activity, 10000);

            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            // The list holds the record indices "0" and "1", not the uniqueIDs a1 and b2.
            assertEquals(Arrays.asList("0", "1"), started.getStringArrayListExtra("list"));
            assertTrue(activity.isFinishing());
            JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(folder, "jsons/0.json").toPath()),
                    StandardCharsets.UTF_8));
            // Both sides are parsed and printed again by JSONObject, so the content is compared in
            // the form org.json prints it.
            assertEquals(new JSONObject(RECORD_0).toString(), saved.getJSONArray("0").getJSONObject(0).toString());
            // Images are saved under the index as 0.jpg and 1.jpg, with the same bytes the server
            // sent for a1 and b2.
            assertArrayEquals(image0, Files.readAllBytes(new File(folder, "0.jpg").toPath()));
            assertArrayEquals(image1, Files.readAllBytes(new File(folder, "1.jpg").toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withoutServerStaysAndOpensNothing() throws Exception {
        // With no server, reading the listing throws; splash only logs it, so no thread starts and
        // nothing ever reports.
        splash activity = Robolectric.setupActivity(splash.class);

        assertNull(idleUntilStarted(activity, 1000));
        // After one second of idling nothing has started and the activity is not finishing, so
        // splash waits instead of moving on.
        assertFalse(activity.isFinishing());
    }
}
