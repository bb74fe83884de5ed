// Stand-in for the third-party push backend client (not served by any registry): only the members this app calls.
// It keeps, per Android id, the last token sent and the set of registered topics in memory.
package net.api.client;

import android.content.Context;

import net.api.client.callback.TokenSentCallback;
import net.api.client.callback.TopicRegisteredCallback;
import net.api.client.callback.TopicUnregisteredCallback;

import org.json.JSONArray;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PushClient {

    /** Android id -> last token sent. */
    public static final Map<String, String> TOKENS = Collections.synchronizedMap(new HashMap<String, String>());
    /** Android id -> topics currently registered. */
    public static final Map<String, Set<String>> TOPICS = Collections.synchronizedMap(new HashMap<String, Set<String>>());

    public static void sendToken(Context context, TokenSentCallback callback, String androidId, String token) {
        TOKENS.put(androidId, token);
        callback.onSuccess();
    }

    public static void registerTopics(Context context, TopicRegisteredCallback callback, String androidId, JSONArray topics) {
        synchronized (TOPICS) {
            Set<String> current = TOPICS.get(androidId);
            if (current == null) {
                current = new LinkedHashSet<>();
                TOPICS.put(androidId, current);
            }
            for (int i = 0; i < topics.length(); i++) {
                current.add(topics.optString(i));
            }
        }
        callback.onSuccess();
    }

    public static void unregisterTopics(Context context, TopicUnregisteredCallback callback, String androidId, JSONArray topics) {
        synchronized (TOPICS) {
            Set<String> current = TOPICS.get(androidId);
            if (current != null) {
                for (int i = 0; i < topics.length(); i++) {
                    current.remove(topics.optString(i));
                }
            }
        }
        callback.onSuccess();
    }

    public static String getToken(String androidId) {
        return TOKENS.get(androidId);
    }

    public static Set<String> getTopics(String androidId) {
        synchronized (TOPICS) {
            Set<String> current = TOPICS.get(androidId);
            return current == null ? Collections.<String>emptySet() : new LinkedHashSet<>(current);
        }
    }
}
