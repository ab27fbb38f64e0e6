package com.free.camera.translator.controller.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.free.camera.translator.MyApplication;
import com.free.camera.translator.model.LangConstants;

public class Const {
    public static final String PREF_APP = "camera_translator_prefs";
    // The same list as LangConstants.arrCode; Utils stores indexes into it.
    public static final String[] arrCode = LangConstants.arrCode;
    /**
     * The translation and text-detection endpoints. Both stay empty until remote config is
     * fetched and activated.
     */
    public static String TRANSLATE_GOOGLE = "";
    public static String getDataParam = "";
    // Folder on external storage where the full text screen saves its .txt files.
    public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/CameraTranslator/";

    public static boolean checkFirebaseSuccessful() {
        return !TextUtils.isEmpty(TRANSLATE_GOOGLE) && !TextUtils.isEmpty(getDataParam);
    }

    /**
     * Activates fetched remote config, then copies both endpoints from it.
     */
    public static void activateFetchedEndpoints() {
        MyApplication.mFirebaseRemoteConfig.activateFetched();
        TRANSLATE_GOOGLE = MyApplication.mFirebaseRemoteConfig.getString("TRANSLATE_GOOGLE");
        getDataParam = MyApplication.mFirebaseRemoteConfig.getString("getDataParam");
    }
}
