/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig, in memory. The console's server
 * template is set with the one static "server" setter, setServerTemplate; fetch copies it into
 * the fetched values and activate makes those the active ones. A key with no active value has a
 * static value (no defaults are set).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
    public static final int LAST_FETCH_STATUS_THROTTLED = 2;

    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final Map<String, String> serverTemplate = new HashMap<String, String>();
    private static FirebaseRemoteConfig instance;

    private Map<String, String> fetched;
    private Map<String, String> active;
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

    /** The "server" setter: the values set in the console, each as the text the server sends. */
    public static void setServerTemplate(Map<String, String> values) {
        synchronized (serverTemplate) {
            serverTemplate.clear();
            serverTemplate.putAll(values);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(lastFetchStatus);
    }

    /** The settings' interval applies to a fetch that names none, which no caller makes. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Fetches the server's values; an interval of 0 always reaches the server. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        synchronized (serverTemplate) {
            fetched = new HashMap<String, String>(serverTemplate);
        }
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return Tasks.forResult(null);
    }

    /** Makes the fetched values active; the result says whether that changed the active ones. */
    public synchronized Task<Boolean> activate() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (changed)
            active = fetched;
        return Tasks.forResult(changed);
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active != null && active.containsKey(key))
            return new FirebaseRemoteConfigValue(active.get(key), VALUE_SOURCE_REMOTE);
        return new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }
}
