/*
 * Keeps a list of request strings as one JSON array text in private SharedPreferences. Every add
 * or remove loads the whole array, changes it and writes it back. The synchronized methods keep
 * these load-change-save steps from interleaving on one instance. Entries keep the order they were
 * added in, and duplicates are allowed.
 */
package ly.count.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/*
 * Keeps the queued request data, oldest first, in the app's
 * SharedPreferences, so that it outlives the process.
 */
class CountlyStore {

    private static final String PREFERENCES = "COUNTLY_STORE";
    private static final String CONNECTIONS = "CONNECTIONS";
    private static final String TAG = "CountlyStore";

    private final SharedPreferences preferences_;

    CountlyStore(Context context) {
        preferences_ = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    synchronized String[] connections() {
        return load().toArray(new String[0]);
    }

    boolean isEmptyConnections() {
        return connections().length == 0;
    }

    synchronized void addConnection(String str) {
        List<String> connections = load();
        connections.add(str);
        save(connections);
    }

    synchronized void removeConnection(String str) {
        List<String> connections = load();
        // Removes only the first equal entry, so a string added twice needs two removals. A string
        // that is not in the list leaves it unchanged, though the array is still rewritten.
        connections.remove(str);
        save(connections);
    }

    private List<String> load() {
        List<String> connections = new ArrayList<String>();
        try {
            // A missing key reads as "[]", so a store that was never written starts as an empty
            // list.
            JSONArray array = new JSONArray(preferences_.getString(CONNECTIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                connections.add(array.getString(i));
            }
        } catch (JSONException e) {
            // On unreadable data the entries read so far are returned, none if the text itself is
            // not an array. The next save then replaces the stored text with that list.
            Log.e(TAG, "Stored connections are unreadable", e);
        }
        return connections;
    }

    private void save(List<String> connections) {
        // commit writes synchronously, so the new array is stored before the synchronized caller
        // releases its lock.
        preferences_.edit().putString(CONNECTIONS, new JSONArray(connections).toString()).commit();
    }
}
