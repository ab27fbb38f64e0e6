/* Stand-in for Firebase Remote Config's info object (see FirebaseRemoteConfig). */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
