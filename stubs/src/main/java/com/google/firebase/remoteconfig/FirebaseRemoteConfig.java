/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): answers from the
 * in-app defaults only. setDefaults reads a defaults XML resource
 * (<defaultsMap><entry><key>..</key><value>..</value></entry></defaultsMap>); fetch completes at
 * once with nothing fetched, so the defaults stay in force.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /**
     * The real SDK takes the application context from its own start-up provider; here it is taken
     * from the running application.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(currentApplication());
        }
        return instance;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application context for FirebaseRemoteConfig", e);
        }
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getInfo() {
        return settings;
    }

    /** Reads the key/value entries of a defaults XML resource. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String text = null;
            int eventType = parser.getEventType();
            while (eventType != XmlResourceParser.END_DOCUMENT) {
                if (eventType == XmlResourceParser.START_TAG) {
                    text = null;
                } else if (eventType == XmlResourceParser.TEXT) {
                    text = parser.getText();
                } else if (eventType == XmlResourceParser.END_TAG) {
                    String name = parser.getName();
                    if ("key".equals(name)) {
                        key = text;
                    } else if ("value".equals(name)) {
                        value = text;
                    } else if ("entry".equals(name)) {
                        if (key != null) {
                            defaults.put(key, value != null ? value : "");
                        }
                        key = null;
                        value = null;
                    }
                    text = null;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not read the defaults resource", e);
        } finally {
            parser.close();
        }
    }

    /** Nothing is fetched; the task succeeds at once. */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /** Nothing was fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : DEFAULT_VALUE_FOR_STRING;
    }
}
