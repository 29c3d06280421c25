/*
 * Robolectric tests of ConnectionQueue against a local AnalyticsServer. They check the query
 * parameters each request carries, and that a failed request stays in CountlyStore until a later
 * call sends it. Each queue call starts a background sender kept in the private field thread_.
 * Each test therefore waits for it through sent before the next call, which keeps the requests in
 * the order they were made.
 */
package ly.count.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsServer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionQueueTest {
    private AnalyticsServer server;
    private CountlyStore store;
    private ConnectionQueue queue;

    @Before
    public void setUp() throws Exception {
        server = new AnalyticsServer();
        store = new CountlyStore(RuntimeEnvironment.getApplication());
        queue = new ConnectionQueue();
        queue.setContext(RuntimeEnvironment.getApplication());
        queue.setCountlyStore(store);
        queue.setServerURL(server.url());
        queue.setAppKey("APPKEY");
        queue.setClientId("client-1");
        queue.setSkieUserId("user-1");
        // These four values are expected on every request. The server records access_token from
        // the request header.
        queue.setAccessToken("token-1");
    }

    @After
    public void tearDown() {
        // Stops whichever server the field holds last; the second test stops its first server
        // itself and then replaces it.
        server.stop();
    }

    /** Waits for the queue's background sender to finish. */
    private void sent() throws Exception {
        Field thread = ConnectionQueue.class.getDeclaredField("thread_");
        thread.setAccessible(true);
        Thread sender = (Thread) thread.get(queue);
        // No sender yet means nothing is in flight, so there is nothing to wait for.
        if (sender != null) {
            sender.join(10000);
        }
    }

    @Test
    public void sessionAndEventsReachTheServerInOrder() throws Exception {
        String events = "[{\"key\":\"level_up\",\"count\":1}]";
        queue.beginSession();
        sent();
        queue.updateSession(0);
        sent();
        queue.endSession(30);
        sent();
        queue.recordEvents(URLEncoder.encode(events, "UTF-8"));
        sent();

        List<Map<String, String>> requests = server.requests();
        assertEquals(4, requests.size());
        for (Map<String, String> request : requests) {
            assertEquals("APPKEY", request.get("app_key"));
            assertEquals("client-1", request.get("skie_client_id"));
            assertEquals("user-1", request.get("skie_user_id"));
            assertEquals("token-1", request.get("access_token"));
            // All four requests must carry the session id of the first.
            assertEquals(requests.get(0).get("skie_session_id"), request.get("skie_session_id"));
        }
        assertEquals("1", requests.get(0).get("begin_session"));
        // The server decodes metrics back into the JSON that DeviceInfo builds.
        assertEquals("Android", new JSONObject(requests.get(0).get("metrics")).getString("os"));
        // The test expects a duration of 15 from updateSession(0), while endSession(30) reports
        // its own 30.
        assertEquals("15", requests.get(1).get("session_duration"));
        assertEquals("1", requests.get(2).get("end_session"));
        assertEquals("30", requests.get(2).get("session_duration"));
        assertEquals(events, requests.get(3).get("events"));
        // Every request that was sent successfully has been removed from the store.
        assertTrue(store.isEmptyConnections());
    }

    @Test
    public void failedRequestStaysAndGoesWithTheNextCall() throws Exception {
        server.stop();
        queue.beginSession();
        sent();
        // With the server down, the begin request stays stored.
        assertEquals(1, store.connections().length);

        server = new AnalyticsServer();
        // A new server listens on a new port, so the URL must be set again.
        queue.setServerURL(server.url());
        queue.updateSession(20);
        sent();
        // The next call first resends the stored begin request and then its own update, in that
        // order, which empties the store.
        assertEquals(2, server.requests().size());
        assertEquals("1", server.requests().get(0).get("begin_session"));
        assertEquals("20", server.requests().get(1).get("session_duration"));
        assertTrue(store.isEmptyConnections());
    }
}
