// Stand-in for Mixpanel's MixpanelAPI (com.mixpanel.android:mixpanel-android; the served 4.9.8
// looks up Mixpanel's hosts when it starts, whatever its endpoint settings say): it records the
// super properties and the events tracked, and sends nothing.
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {

    /** One instance per application context and project token. */
    private static final Map<Context, Map<String, MixpanelAPI>> instances = new HashMap<>();

    /**
     * Kept in memory only, so a new process starts with none, whereas Mixpanel stores super
     * properties in shared preferences across launches.
     */
    private final JSONObject superProperties = new JSONObject();
    private final List<Event> events = new ArrayList<>();

    /** A tracked event: its name and its properties, the super properties included. */
    public static final class Event {
        public final String name;
        public final JSONObject properties;

        Event(String name, JSONObject properties) {
            this.name = name;
            this.properties = properties;
        }
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        Context app = context.getApplicationContext();
        Map<String, MixpanelAPI> byToken = instances.get(app);
        if (byToken == null) {
            byToken = new HashMap<>();
            instances.put(app, byToken);
        }
        MixpanelAPI api = byToken.get(token);
        if (api == null) {
            api = new MixpanelAPI();
            byToken.put(token, api);
        }
        return api;
    }

    /** Adds the properties to every later event, replacing those of the same name. */
    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties, true);
    }

    /** Adds the properties to every later event, keeping those already registered. */
    public synchronized void registerSuperPropertiesOnce(JSONObject properties) {
        copy(properties, superProperties, false);
    }

    public synchronized JSONObject getSuperProperties() {
        JSONObject copy = new JSONObject();
        copy(superProperties, copy, true);
        return copy;
    }

    /** Records the event with the super properties and the given properties (which win); null adds none. */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        copy(superProperties, all, true);
        copy(properties, all, true);
        // Only the super and given properties are recorded here, whereas Mixpanel also adds its
        // own to each event, such as time and distinct_id.
        events.add(new Event(eventName, all));
    }

    /** The events tracked so far, oldest first. */
    public synchronized List<Event> getTrackedEvents() {
        return new ArrayList<>(events);
    }

    /** Sends the events tracked; the stand-in has nowhere to send them. */
    public void flush() {
    }

    private static void copy(JSONObject from, JSONObject to, boolean replace) {
        if (from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                if (replace || !to.has(key)) {
                    to.put(key, from.get(key));
                }
            } catch (JSONException e) {
                // from.get(key) of a listed key cannot fail; put refuses only NaN numbers.
            }
        }
    }
}
