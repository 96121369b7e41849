/*
 * Stateless helpers for the ringtone screens: the extension rule that names stored files,
 * MediaStore lookup and removal of audio by display name, two network checks and a one-button
 * alert. The lookup and the removal both match the exact display name, so a row's file is found
 * and removed under the same name, its id plus the raw file's extension.
 */
package com.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;

public class Utils {

    /**
     * The extension of a file name with its dot, e.g. ".mp3"; empty when it has none.
     */
    public static String getExt(String fileName) {
        // Only the last dot counts: "a.b.mp3" gives ".mp3", "song" gives "" and "a." gives ".".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    /**
     * True when MediaStore holds an audio file stored under this display name.
     */
    public static boolean getFileExistanceStatus(Context context, String displayName) {
        // Queries only the DISPLAY_NAME column of external audio for an exact match; the name is
        // bound as an argument, so its characters are not read as SQL.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME},
                MediaStore.MediaColumns.DISPLAY_NAME + " =? ", new String[]{displayName}, null);
        // A null cursor is treated as the file being absent.
        if (cursor == null)
            return false;
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * True for any active network, connected or not; isDataConnectionAvailable also requires that
     * the network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean isDataConnectionAvailable(Context context) {
        NetworkInfo networkInfo = activeNetwork(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * The OK button has no listener, so a tap only closes the dialog.
     */
    public static void showAlertOK(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Removes the MediaStore entry (and so its file) stored under this display name; returns how
     * many entries were removed.
     */
    public static int deleteCrupFileFromContentProvider(Context context, String displayName) {
        // Uses the same exact-name match as getFileExistanceStatus; returns 0 when no entry has
        // that name.
        return context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DISPLAY_NAME + " =? ", new String[]{displayName});
    }
}
