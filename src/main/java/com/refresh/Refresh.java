/*
 * Downloads list text from a URL and stores it. getJsonData reads a whole response; the two store
 * methods parse it as a JSON array and pass the entries to DBHelper. A ringtone list is stored all
 * or nothing, while wallpaper entries are stored one by one as they parse. Failures are logged and
 * reported as an empty string or false, never thrown.
 */
package com.refresh;

import android.app.Activity;
import android.util.Log;

import com.database.DBHelper;
import com.pojo.RingtoneDetails;
import com.valtelor.process.CallWS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the lists for CallWS and stores them in DBHelper. A ringtone list is a JSON array of
 * {"id", "title", "file", "type", "size"}; a wallpaper list one of {"title", "image"}.
 */
public class Refresh {
    /**
     * One message per CallWS step, indexed by step - 1; the number of messages also sets the
     * progress scale.
     */
    private static final String[] STEP_MESSAGES = {"Checking List...", "Loading Ringtone List...", "Loading Wallpaper List..."};
    DBHelper dbHelper;

    public Refresh(Activity activity) {
        dbHelper = new DBHelper(activity);
    }

    /**
     * Returns the text at url, or "" when it can't be read. step (1 to 3) is CallWS's step, shown
     * in its progress dialog.
     */
    public String getJsonData(CallWS callWS, String url, int step) {
        // Progress before the step starts: steps 1, 2 and 3 give 0, 33 and 66 with integer
        // division; a step outside 1 to 3 throws.
        callWS.myPublish((step - 1) * 100 / STEP_MESSAGES.length, STEP_MESSAGES[step - 1]);
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null)
                text.append(line).append('\n');
            reader.close();
        } catch (IOException e) {
            Log.e("Refresh", "Can't read " + url, e);
            // An empty result is not a JSON array, so a store method given it returns false.
            return "";
        }
        return text.toString().trim();
    }

    /**
     * Replaces the stored ringtone list and returns true; text that is not such a list leaves it
     * as it was and returns false.
     */
    public boolean storeRingtoneList(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            ArrayList<RingtoneDetails> ringtones = new ArrayList<RingtoneDetails>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ringtone = jsonArray.getJSONObject(i);
                // A missing or wrongly typed key throws, so one bad entry stops the whole list
                // before anything is stored.
                ringtones.add(new RingtoneDetails(ringtone.getInt("id"), ringtone.getString("title"),
                        ringtone.getString("file"), ringtone.getString("type"), ringtone.getString("size")));
            }
            // The database is touched only after every entry has parsed.
            dbHelper.storeRingtones(ringtones);
            return true;
        } catch (JSONException e) {
            Log.e("Refresh", "Bad ringtone list", e);
            return false;
        }
    }

    /**
     * flag is 0 for a list given directly, 1 for one of the lists an index names. Returns false,
     * having stored what came before it, when the text is not such a list.
     */
    public boolean storeWallpaperList(String json, int flag) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject wallpaper = jsonArray.getJSONObject(i);
                // Each call opens and closes the database. An image that is already stored is
                // replaced, so loading the same list twice leaves one row per image.
                dbHelper.storeWallpaper(wallpaper.getString("image"), wallpaper.getString("title"), flag);
            }
            return true;
        } catch (JSONException e) {
            Log.e("Refresh", "Bad wallpaper list", e);
            return false;
        }
    }
}
