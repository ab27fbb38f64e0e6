/* Stand-in for Firebase Remote Config's settings (see FirebaseRemoteConfig): never developer mode. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
