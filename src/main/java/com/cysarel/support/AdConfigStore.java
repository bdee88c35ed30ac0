/*
 * A process-wide singleton over one private SharedPreferences file that holds string, long and int
 * settings, a stored set of tracking types and a counter for each type. The first getInstance call
 * needs a non-null context; later calls may pass null and get the existing instance, as
 * TrackingReporter does. countTracking raises a type's counter and remembers the type in a static
 * set, and saveTrackings merges that set with the stored set and persists it. fetchAdvertisingId
 * starts a refresh on a worker thread and returns the value currently in preferences.
 */
package com.cysarel.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashSet;
import java.util.Set;

public class AdConfigStore {

    private static AdConfigStore instance;
    private Context context;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Types counted since the process started. The capacity is only an initial size, not a limit.
     */
    private static final HashSet<String> pendingTrackings = new HashSet<>(10);

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigStore(context);
        }

        return instance;
    }

    private AdConfigStore(Context context) {
        preferences = context.getSharedPreferences("zplay.com.a", Context.MODE_PRIVATE);
        // One editor is shared by all writers. commit writes synchronously and reports success;
        // apply writes in the background.
        editor = preferences.edit();
        this.context = context;
    }

    boolean storeString(String value) {
        editor.putString("", value);
        return editor.commit();
    }

    public String loadString(String defaultValue) {
        return preferences.getString("", defaultValue);
    }

    public boolean storeUserAgent(String value) {
        editor.putString("", value);
        return editor.commit();
    }

    public String loadUserAgent(String defaultValue) {
        return preferences.getString("", defaultValue);
    }

    public boolean storeLong(Long value) {
        editor.putLong("",value);
        return editor.commit();
    }

    public Long getLong() {
        return preferences.getLong("",0L);
    }

    public boolean storeInt(int value) {
        editor.putInt("", value);
        return editor.commit();
    }

    public int getRetryDelaySeconds() {
        return preferences.getInt("", 30);
    }

    public boolean storeRetryDelaySeconds(int seconds) {
        editor.putInt("", seconds);
        return editor.commit();
    }

    public int getRequestTimeoutSeconds() {
        return preferences.getInt("", 60);
    }

    public synchronized void saveTrackings() {
        // Merges the stored and in-memory sets, e.g. stored {click} with pending {show} saves
        // {click, show}.
        Set<String> queuedTrackings = getTrackings();
        pendingTrackings.addAll(queuedTrackings);

        editor.putStringSet("trakings", pendingTrackings).apply();
    }

    public Set<String> getTrackings() {
        // Returns a fresh empty set when nothing is stored yet.
        return preferences.getStringSet("trakings",new HashSet<String>());
    }

    public synchronized void countTracking(String trackingType) {
        pendingTrackings.add(trackingType);
        // The read, increment and write all happen under the instance lock, e.g. a stored 3
        // becomes 4.
        int count = preferences.getInt(trackingType, 0);
        editor.putInt(trackingType, ++count).apply();
    }

    String fetchAdvertisingId(final String defaultValue) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a worker thread, so the value below is read at once without waiting
                    // for this lookup.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String value = adInfo == null ? null : adInfo.getId();
                    editor.putString("", value);
                    editor.apply();
                } catch (Throwable e) {
                    Logger.log("ADConfig",e.getMessage());
                }
            }
        });
        return preferences.getString("", defaultValue);
    }
}
