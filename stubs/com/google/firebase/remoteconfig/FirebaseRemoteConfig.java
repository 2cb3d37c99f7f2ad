// Working replacement for Firebase Remote Config, not the real SDK: its "server" is a local
// java.util.Properties file named by the system property remoteconfig.file.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Remote values with local defaults. fetch reads the file (UTF-8) into fetched values,
 * activateFetched makes them the active ones, and getString returns the active value, else the
 * default, else "". With no file set or readable, fetch fails as it would with no network.
 */
public class FirebaseRemoteConfig {

    private static final String CONFIG_FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private Map<String, Object> defaults = new HashMap<String, Object>();
    private Map<String, String> fetched = null;
    private Map<String, String> active = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<String, Object>(defaults);
    }

    /**
     * Reads the whole file on every call; the cache expiration is not used.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || path.isEmpty()) {
            return Tasks.forException(new IOException(CONFIG_FILE_PROPERTY + " is not set: no config server"));
        }

        Properties props = new Properties();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            try {
                props.load(reader);
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }

        Map<String, String> values = new HashMap<String, String>();
        for (String key : props.stringPropertyNames()) {
            values.put(key, props.getProperty(key));
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /**
     * Returns false when there was nothing fetched since the last activation.
     */
    public boolean activateFetched() {
        if (fetched == null) return false;
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        if (active.containsKey(key)) return active.get(key);
        Object value = defaults.get(key);
        return value != null ? String.valueOf(value) : "";
    }
}
