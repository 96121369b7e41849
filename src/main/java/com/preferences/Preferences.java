/*
 * Stores the version string of the last list load in private shared preferences, under one fixed
 * file name and key. CallWS reads it to decide whether to reload, and saves the new value there.
 */
package com.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the version of the stored lists. Before the first check it is "0", so that CallWS's
 * numeric comparison always finds the server's version new.
 */
public class Preferences {
    private static final String PREF_NAME = "RingtonePreferences";
    private static final String KEY_VERSION = "version";

    public static String getVersion(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_VERSION, "0");
    }

    public static void saveVersion(Context context, String version) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_VERSION, version);
        // commit writes synchronously, so the version is stored before saveVersion returns.
        editor.commit();
    }
}
