/*
 * Stand-in for Firebase Remote Config, which no registry serves. Its "server" is a settings file:
 * the path in the system property "standin.config", else stubs/standin.properties, whose values
 * point the app at the stand-in server on this machine. Only the members the app calls.
 */
package com.google.firebase.remoteconfig;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();
    private volatile Properties fetched;
    private Properties active = new Properties();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    /** Reads the settings file off the main thread; fails when it cannot be read. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.call(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Properties values = new Properties();
                try (InputStream in = new FileInputStream(
                        System.getProperty("standin.config", "stubs/standin.properties"))) {
                    values.load(in);
                }
                fetched = values;
                return null;
            }
        });
    }

    /** Makes the last fetched values the ones getString returns; false when nothing was fetched. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        return active.getProperty(key, "");
    }
}
