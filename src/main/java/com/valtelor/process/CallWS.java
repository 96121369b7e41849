/*
 * Checks a remote version file and, when it differs from the saved version, fetches the ringtone
 * list and wallpaper lists and stores them through Refresh. Refresh.getJsonData receives this task
 * and reports progress back through myPublish. listsStored gathers the result of every store, and
 * onPostExecute saves the version and refreshes a RingtoneList host. Versions are compared as
 * doubles, so "1" and "1.0" count as equal.
 */
package com.valtelor.process;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.Utility.AppConst;
import com.Utility.Utils;
import com.database.DBHelper;
import com.preferences.Preferences;
import com.refresh.Refresh;
import com.ringtones.RingtoneList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallWS extends AsyncTask<Void, Integer, Void> {
    Activity activity;
    ProgressDialog mProgressDialog;
    Refresh refresh;
    String curVersion;
    DBHelper dbHelper;
    String msgForProgress;
    /**
     * Starts true. The first store assigns it, and each later store is ANDed in, so one failure
     * keeps it false.
     */
    boolean listsStored = true;

    /**
     * The activity must be able to show the progress dialog built in onPreExecute.
     */
    public CallWS(Activity activity) {
        this.activity = activity;
        refresh = new Refresh(this.activity);
        dbHelper = new DBHelper(this.activity);
        msgForProgress = "Checking List...";

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        mProgressDialog.setMessage(msgForProgress);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(msgForProgress);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(0);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    @Override
    protected Void doInBackground(Void... params) {
        // The current version is read from cur_version.txt in the Ringtone/raw/Banjo/ folder on
        // the server.
        curVersion = refresh.getJsonData(this,
                AppConst.Common_Url + AppConst.Common_Url_Ringtone + AppConst.Common_Url_Ringtone_Raw + AppConst.RINGTONE_FOLDER_NAME + "/" + "cur_version.txt"
                , 1);
        try {
            // If either version does not parse as a number, the whole update is skipped.
            if (Double.parseDouble(Preferences.getVersion(activity)) != Double.parseDouble(curVersion)) {

                listsStored = refresh.storeRingtoneList(refresh.getJsonData(this,
                        AppConst.Common_Url + AppConst.Common_Url_Ringtone + AppConst.Common_Url_Ringtone_WS + AppConst.Common_Url_Ringtone_WS_Ring_Name
                        , 2));
                String jsonObjectString = refresh.getJsonData(this,
                        AppConst.Common_Url + AppConst.Common_Url_Ringtone + AppConst.Common_Url_Ringtone_WS + AppConst.Common_Url_Ringtone_WS_Wall_Name
                        , 3);
                // A response containing a "URL" key is read as an array of objects, each naming
                // another wallpaper list to fetch and store with mode 1. Any other response is
                // itself stored with mode 0.
                if (jsonObjectString.contains("\"URL\":"))

                {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonObjectString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonWS = jsonArray.getJSONObject(i);

                            // The variable is reused, so after the loop it holds the last fetched
                            // list, not the index.
                            jsonObjectString = refresh.getJsonData(this,
                                    jsonWS.getString("URL")
                                    , 3);

                            listsStored &= refresh.storeWallpaperList(jsonObjectString, 1);
                        }

                    } catch (Exception e) {
                        // Any fetch or JSON error marks the update as failed. Lists stored before
                        // the error stay stored.
                        e.printStackTrace();
                        listsStored = false;
                    }
                } else

                    listsStored &= refresh.storeWallpaperList(jsonObjectString, 0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // The new version is saved only after the background work has returned, and only when
            // every list was stored, so an update that fails or never finishes is tried again on the
            // next run. A version that is not a number (or "" when it could not be read) changes
            // nothing.
            try {
                // This repeats the check on the UI thread with the curVersion set in the
                // background. An equal version shows the "No Updates Available." alert instead.
                if (Double.parseDouble(Preferences.getVersion(activity)) != Double.parseDouble(curVersion)) {
                    if (listsStored)
                        Preferences.saveVersion(activity, curVersion);

                    // Only a RingtoneList host has its navigation drawer and first category
                    // reloaded.
                    if (activity instanceof RingtoneList) {
                        ((RingtoneList) activity).setNavDrawerItems();         // For RingtoneList for refreshing parent
                        ((RingtoneList) activity).displayView(dbHelper.getFirstCategory(), 0);         // For RingtoneList for refreshing parent
                    }
                } else

                    Utils.showAlertOK(activity, "Version Alert", "No Updates Available.");
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Called by Refresh during downloads. The message is set before publishProgress so that
     * onProgressUpdate shows it with the new value.
     */
    public void myPublish(int pr, String msgForProgress) {
        this.msgForProgress = msgForProgress;
        publishProgress(pr);
    }
}
