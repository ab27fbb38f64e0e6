package com.free.camera.translator;

import android.app.Application;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MyApplication extends Application {
    // Remote config holds the endpoints the app calls; screens fetch it on first use.
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }
}
