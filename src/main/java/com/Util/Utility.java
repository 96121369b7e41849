/*
 * Gathers runtime-permission helpers in one lazily created shared instance. They check a single
 * permission, request one, and handle a refused request. If the system says a rationale should be
 * shown, the full list from GetPermissionList is requested again. Otherwise a dialog offers to
 * open this app's system settings page. Get_PERMISSION_REQUEST_CODE returns as many codes as
 * GetPermissionList returns permissions.
 */
package com.Util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ringtones.R;

public class Utility {
    private static Utility instance = null;
    /**
     * The object is created on the first call, and later calls return that same object.
     */
    public static Utility Instance(){
        if(instance == null)
            instance = new Utility();
        return instance;
    }

    public void RequestRuntimePermission (Activity activity, String perName, int PERMISSION_REQUEST_CODE ){
        ActivityCompat.requestPermissions(activity, new String[]{perName}, PERMISSION_REQUEST_CODE);
    }
    public boolean HasRuntimePermission(Context context, String perName){
        // The strict comparison means the check runs only above API level M. On M and below, the
        // method reports true without asking the system.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, perName) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        else{
            return true;
        }
    }
    public void ShowRequestPermissionRationale(final Activity activity, String perName, final int PERMISSION_REQUEST_CODE){
        // Here the request covers every permission from GetPermissionList, not just perName, and
        // reuses the caller's request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perName)) {
            ActivityCompat.requestPermissions(activity, GetPermissionList(), PERMISSION_REQUEST_CODE);

        } else {
            // This branch runs when the system advises no rationale, for example when the
            // permission was never asked for or the user chose not to be asked again. The dialog
            // sends the user to the settings page instead.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity,
                    AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            alertDialog.setIcon(R.drawable.app_icon);
            alertDialog.setTitle(Constants.Instance().SETTING_ALERT);
            alertDialog.setMessage(Constants.Instance().PERMISSION_MESSAGE);
            alertDialog.setPositiveButton(Constants.Instance().OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package" URI for this app makes the settings intent open this app's
                    // details page.
                    Uri uri = Uri.fromParts("package", activity.getApplication().getPackageName(), null);
                    intent.setData(uri);
                    // The settings screen is started with the fixed request code 115, which the
                    // activity sees in its result callback.
                    activity.startActivityForResult(intent, 115);
                }
            });
            alertDialog.show();
        }
    }
    /**
     * Returns a new array of eleven permissions on each call.
     */
    public String[] GetPermissionList(){
        return new String[]{Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    }
    public int [] Get_PERMISSION_REQUEST_CODE(){
        // Eleven codes, 101 to 111, matching the eleven entries of GetPermissionList.
        return new int[]{ 101,102,103,104,105,106,107,108,109,110,111};
    }

}
