/*
 * Tests the vendor event classes' JSON and the report thread against a local HTTP server. The json
 * helper parses an event's output, asserts the fields every event is expected to share, namely
 * package name, type, session, timestamp, matching ui and mid, and presence of idx and ut, and
 * returns the object for checks specific to each case. The second test points the app at a local
 * server through TestCloud.useServer, then checks that the report thread makes exactly one
 * request.
 */
package com.tencent.open.utils;

import android.app.Application;
import android.os.Bundle;

import com.cybezo.testing.TestCloud;
import com.sun.net.httpserver.HttpServer;
import com.tencent.stat.a.d;
import com.tencent.stat.a.e;
import com.tencent.stat.a.i;
import com.tencent.stat.a.j;
import com.tencent.stat.a.k;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The vendor files in src/main/java/com/tencent: the stat events' JSON and the report thread.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The type and session values passed in are the ones each case expects in et and si; ts must
     * equal what the event's b() returns.
     */
    private JSONObject json(e event, int type, int session) throws Exception {
        JSONObject json = new JSONObject(event.d());
        assertEquals(app.getPackageName(), json.getString("ky"));
        assertEquals(type, json.getInt("et"));
        assertEquals(session, json.getInt("si"));
        assertEquals(event.b(), json.getLong("ts"));
        assertEquals(json.getString("ui"), json.getString("mid"));
        assertTrue(json.has("idx") && json.has("ut"));
        return json;
    }

    @Test
    public void eachEventWritesItsFields() throws Exception {
        JSONObject error = json(new d(app, 1, "disk full", 7, 4), 3, 1);
        // From the text "disk full", the er field is expected to hold only "disk", while 7 is
        // expected in ea.
        assertEquals("disk", error.getString("er"));
        assertEquals(7, error.getInt("ea"));
        // With an exception passed instead of text, er is expected to contain the exception's
        // message.
        assertTrue(json(new d(app, 1, 2, new IllegalStateException("boom")), 3, 1).getString("er").contains("boom"));

        i network = new i(app, 2);
        network.a("carrier");
        assertEquals("carrier", json(network, 4, 2).getString("sp"));

        JSONObject page = json(new j(app, "Home", "Files", 3, 12L), 1, 3);
        assertEquals("Files", page.getString("pi"));
        assertEquals("Home", page.getString("rf"));
        assertEquals(12, page.getLong("du"));
        // Giving null as the last argument is expected to leave du out of the JSON entirely.
        assertFalse(json(new j(app, "Home", "Files", 3, null), 1, 3).has("du"));

        JSONObject env = json(new k(app, 4, new JSONObject().put("mode", "test")), 2, 4);
        assertEquals("test", env.getJSONObject("cfg").getString("mode"));
        assertTrue(env.has("os") && env.has("md") && env.has("sr"));
        // The av field is expected to be absent here, even though os, md and sr are written.
        assertFalse(env.has("av"));
    }

    @Test
    public void theReportGoesToTheServerSetting() throws Exception {
        final List<String> received = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system choose a free port, which is then read back through
        // getAddress().getPort() for the server URL.
        HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        local.start();
        try {
            TestCloud.useServer(app, "http://127.0.0.1:" + local.getAddress().getPort());
            Bundle report = new Bundle();
            report.putString("act", "share");
            Thread thread = new Util$1(app, report);
            thread.start();
            // The join is bounded at ten seconds, so a thread that hangs makes the assertion fail
            // instead of blocking the test.
            thread.join(10000);
            // Exactly one request is expected: a GET to that path, with the bundle's entry carried
            // as the query string.
            assertEquals(Collections.singletonList("GET /report/report?act=share"), received);
        } finally {
            // Stopping with a delay of 0 closes the server at once, even if the assertion above
            // failed.
            local.stop(0);
        }
    }
}
