/*
 * Static helpers that read the chosen source and target language from app preferences, map them to
 * language codes, list the device locales and check for an active network.
 */
package com.free.camera.translator.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static List<Locale> lstLocales;
    /**
     * Cached on first call from whichever context is passed, then returned for all later calls.
     */
    private static SharedPreferences prefs;
    public static String LANGUAGE_FROM_CODE = "language_code_from";
    public static String LANGUAGE_TO_CODE = "language_code_to";

    public static SharedPreferences getSharedPrefs(Context context){
        if (prefs == null) {
            prefs = context.getSharedPreferences(Const.PREF_APP, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static int getSelectedFrom(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        // The stored value is an index into Const.arrCode, not a code itself; 0 is used when
        // nothing has been saved.
        return prefs.getInt(LANGUAGE_FROM_CODE, 0);
    }

    public static int getSelectedTo(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        // Defaults to index 21 when no target has been saved.
        return prefs.getInt(LANGUAGE_TO_CODE, 21);
    }

    public static String getLanguageFromCode(Context context) {
        return Const.arrCode[getSelectedFrom(context)];
    }

    public static String getLanguageToCode(Context context) {
        return Const.arrCode[getSelectedTo(context)];
    }

    public static List<Locale> getAvailableLocale() {
        // Built once; every caller gets the same mutable list, so a change made by one caller is
        // seen by all.
        if (lstLocales == null) {
            lstLocales = new ArrayList<>();
            Locale[] locales = Locale.getAvailableLocales();
            for (int i = 0; i < locales.length; i++)
                lstLocales.add(locales[i]);
        }
        return lstLocales;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when the system reports an active network; it does not test whether that network is
        // reachable.
        return cm.getActiveNetworkInfo() != null;
    }
}
