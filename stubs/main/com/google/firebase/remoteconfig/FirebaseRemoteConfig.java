/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
 * serves: only the members that the app calls, working on a template of the form
 * {"entries": {"<key>": "<value>", ...}} that it fetches from the URL in the system property
 * "remoteconfig.template.url". With no such property, or a URL that can't be read, the fetch fails.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FirebaseRemoteConfig {

    public static final String TEMPLATE_URL = "remoteconfig.template.url";

    private static final Map<FirebaseApp, FirebaseRemoteConfig> instances = new IdentityHashMap<>();
    private static final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-config");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile Map<String, String> activated = new HashMap<>();
    private long lastFetchMillis = -1;

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, key -> new FirebaseRemoteConfig());
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.call(executor, () -> {
            this.settings = settings;
            return null;
        });
    }

    /** Fetches the template and activates its values; true when new values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(executor, () -> {
            long now = System.currentTimeMillis();
            if (lastFetchMillis >= 0 && now - lastFetchMillis < settings.minimumFetchIntervalInSeconds * 1000) {
                return false;
            }
            String url = System.getProperty(TEMPLATE_URL);
            if (url == null) {
                throw new IOException("No template: " + TEMPLATE_URL + " is not set");
            }
            String template;
            try (InputStream in = new URL(url).openStream()) {
                template = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject entries = new JSONObject(template).getJSONObject("entries");
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, entries.getString(key));
            }
            activated = values;
            lastFetchMillis = now;
            return true;
        });
    }

    /** The activated value of key, or "" when there is none. */
    public String getString(String key) {
        String value = activated.get(key);
        return value == null ? "" : value;
    }
}
