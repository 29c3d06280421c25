/*
 * Buffers analytics query strings in a CountlyStore and sends them to serverURL_ as GET requests
 * on a single background thread. Each record method builds a query from the app key, client id,
 * user id, session id and a Unix-seconds timestamp, adds it to the store and calls tick. tick
 * starts a worker only when none is alive and the store has entries. The worker sends the oldest
 * entry and removes it on success, and it stops on the first failure or when the store is empty,
 * leaving any remaining entries for a later tick. The setters must run before any record method,
 * since the queries and the worker read these fields.
 */
package ly.count.android.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Scanner;
import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * Queues request data in the store and sends it
 * to the server on a background thread.
 */
class ConnectionQueue {

    private CountlyStore store_;
    private String serverURL_;
    private String appKey_;
    private String currentSessionId_;
    private Context context_;
    private Thread thread_ = null;
    private String accessToken_;
    /**
     * Until setSkieUserId is called, queries carry the literal value "undefined".
     */
    private String skieUserId_ = "undefined";
    private String skieClientId_;

    protected static final String RESULT_KEY = "result";
    private static final String TAG = "ConnectionQueue";

    /**
     * Entries stay in the store until a send succeeds, so an entry that failed is retried the next
     * time any record method calls tick.
     */
    private void tick() {
        if ((thread_ == null || !thread_.isAlive()) && !store_.isEmptyConnections()) {
            thread_ = new Thread() {
                private String convertStreamToString(InputStream is) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole stream, or "" when the stream is empty.
                    Scanner s = new Scanner(is).useDelimiter("\\A");
                    return s.hasNext() ? s.next() : "";
                }

                @Override public void run() {
                    while (true) {
                        // The store is read again on every pass, so entries added while the worker
                        // runs are also sent.
                        String[] storedConnections = store_.connections();

                        // Currently no data to send
                        if (storedConnections.length == 0) {
                            break;
                        }

                        String connection = storedConnections[0];

                        // A query holding the REPLACE_UDID placeholder cannot be sent until
                        // OpenUDID is initialized, so the worker stops and leaves the queue in
                        // order for a later tick.
                        if (connection.indexOf("REPLACE_UDID") != -1) {
                            if (!OpenUDID_manager.isInitialized()) {
                                break;
                            }

                            connection = connection.replaceFirst("REPLACE_UDID", OpenUDID_manager.getOpenUDID());
                        }

                        DefaultHttpClient httpClient
                            = new DefaultHttpClient();
                        try {
                            HttpGet get
                                = new HttpGet(new URI(serverURL_ + "/i?" + connection));
                            get.addHeader("access_token", accessToken_);
                            org.apache.http.HttpResponse response = httpClient.execute(get);

                            InputStream instream = response.getEntity().getContent();

                            // Drain the response body
                            while (instream.read() != -1) {
                            }

                            // The body has already been drained; any status of 400 or above is
                            // turned into an exception, so only lower statuses remove the entry.
                            if (response.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST) {
                                throw new IOException(response.getStatusLine().toString());
                            }

                            Log.d("Countly", "ok ->" + connection);
                            store_.removeConnection(connection);
                        }
                        catch (Exception e) {
                            Log.d("Countly", e.toString(), e);

                            Log.d("Countly", "error ->" + connection);
                            break;
                        }
                        finally {
                            // Runs after both success and failure, releasing the client that was
                            // created for this single request.
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                }
            };

            thread_.start();
        }
    }

    public void beginSession() {
        // A fresh id is created only here; updateSession, endSession and recordEvents reuse it
        // until the next beginSession.
        currentSessionId_ = UUID.randomUUID().toString();
        Log.d(TAG, "New session ID = " + currentSessionId_);
        String data = "app_key=" + appKey_;
        data += "&skie_client_id=" + skieClientId_;
        data += "&skie_user_id=" + skieUserId_;
        data += "&skie_session_id=" + currentSessionId_;
        // Dividing by 1000.0 and then casting truncates to whole seconds; for example, 1234567 ms
        // becomes 1234.
        data += "&timestamp=" + (long)(System.currentTimeMillis() / 1000.0);
        data += "&sdk_version=2.0";
        data += "&begin_session=1";
        data += "&metrics=" + DeviceInfo.getMetrics(context_);
        store_.addConnection(data);
        tick();            
    }

    public void updateSession(int duration) {
        String data = "app_key=" + appKey_;
        data += "&skie_client_id=" + skieClientId_;
        data += "&skie_user_id=" + skieUserId_;
        data += "&skie_session_id=" + currentSessionId_;
        data += "&timestamp=" + (long)(System.currentTimeMillis() / 1000.0);
        // A duration of zero or less is replaced with 15, so updateSession(0) sends
        // session_duration=15 and updateSession(30) sends 30.
        data += "&session_duration=" + (duration <= 0 ? 15 : duration);
        store_.addConnection(data);
        tick();            
    }

    public void endSession(int duration) {
        String data = "app_key=" + appKey_;
        data += "&skie_client_id=" + skieClientId_;
        data += "&skie_user_id=" + skieUserId_;
        data += "&skie_session_id=" + currentSessionId_;
        data += "&timestamp=" + (long)(System.currentTimeMillis() / 1000.0);
        data += "&end_session=1";
        // The same fallback applies here, so endSession(-5) reports a duration of 15.
        data += "&session_duration=" + (duration <= 0 ? 15 : duration);
        store_.addConnection(data);
        tick();
    }

    public void recordEvents(final String events) {
        String data = "app_key=" + appKey_;
        data += "&skie_client_id=" + skieClientId_;
        data += "&skie_user_id=" + skieUserId_;
        data += "&skie_session_id=" + currentSessionId_;
        data += "&timestamp=" + (long)(System.currentTimeMillis() / 1000.0);
        // events is appended exactly as given, so the caller must supply text that is already
        // valid in a URI query.
        data += "&events=" + events;
        store_.addConnection(data);
        tick();            
    }

    public void setAppKey(String appKey) {
        this.appKey_ = appKey;
    }

    public void setClientId(String clientId) {
        this.skieClientId_ = clientId;
    }

    public void setSkieUserId(String userId) {
        this.skieUserId_ = userId;
    }

    public void setServerURL(String serverURL) {
        this.serverURL_ = serverURL;
    }

    public void setCountlyStore(CountlyStore cs) {
        store_ = cs;
    }

    public void setContext(Context context) {
        this.context_ = context;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken_ = accessToken;
    }
}
