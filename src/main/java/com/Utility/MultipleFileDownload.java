/*
 * Downloads each ringtone in the list one after another, showing a horizontal progress dialog.
 * Below Android Q it writes into a folder at the external storage root. On Q and later it inserts
 * into MediaStore audio under Music and skips names that already exist. Progress is sent as a
 * percentage of the current file, and loopCount is shared with the UI thread for the "file n of m"
 * text. Any exception stops the batch and returns false. On success the context, cast to
 * RingtoneList, shows its first category.
 */
package com.Utility;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.database.DBHelper;
import com.pojo.RingtoneDetails;
import com.ringtones.R;
import com.ringtones.RingtoneList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

public class MultipleFileDownload extends AsyncTask<String, String, Boolean> {
    /**
     * Written on the background thread and read in onProgressUpdate. It holds the 1-based index of
     * the file being downloaded.
     */
    int loopCount = 0;
    Context context;
    DBHelper dbHelper;
    private ProgressDialog prgDialog;
    private ArrayList<RingtoneDetails> ringtoneItems;

    /**
     * The context must be a RingtoneList because onPostExecute casts it, and it must be able to
     * show a dialog.
     */
    public MultipleFileDownload(Context context, ArrayList<RingtoneDetails> ringtoneItemsNew) {
        this.context = context;
        dbHelper = new DBHelper(context);
        ringtoneItems = ringtoneItemsNew;
        loopCount = 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        prgDialog = new ProgressDialog(context);
        prgDialog.setTitle(R.string.app_name);
        prgDialog.setMessage("Downloading file. \nPlease wait...");
        prgDialog.setIndeterminate(false);
        prgDialog.setMax(100);
        prgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot dismiss it while downloads run.
        prgDialog.setCancelable(false);
        prgDialog.show();

    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {

            // Declared outside the branches so it can be flushed and closed after either one.
            OutputStream output = null;
            for (int j = 0; j < ringtoneItems.size(); j++) {
                loopCount = j + 1;
                // With type "Banjo" and raw name "a.mp3", this builds Common_Url +
                // "Ringtone/raw/Banjo/a.mp3".
                URL url = new URL(AppConst.Common_Url + AppConst.Common_Url_Ringtone + AppConst.Common_Url_Ringtone_Raw + ringtoneItems.get(j).getType() + "/" + ringtoneItems.get(j).getRawfileName());
                URLConnection conection = url.openConnection();
                conection.connect();
                // The content length is only used as the denominator of the percentage. The data
                // itself is read through a second stream opened from the URL.
                int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 10 * 1024);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppConst.APP_FOLDER_NAME);
                    // A ".nomedia" file tells the Android media scanner to skip the folder. It is
                    // created only when the folder itself is newly created.
                    File nomedia = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppConst.APP_FOLDER_NAME, ".nomedia");

                    if (!folder.exists()) {
                        folder.mkdir();
                        if (!nomedia.exists()) {
                            try {
                                nomedia.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The file is named by the item id plus the extension Utils.getExt takes from
                    // the raw file name.
                    output = new FileOutputStream(folder + "/" + ringtoneItems.get(j).getId() + Utils.getExt(ringtoneItems.get(j).getRawfileName()));
                    byte[] data = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // writing data to file
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                } else {
                    // An existing file is not downloaded again, but its input stream was already
                    // opened and is closed below.
                    boolean fileExist = Utils.getFileExistanceStatus(context, ringtoneItems.get(j).getId() + Utils.getExt(ringtoneItems.get(j).getRawfileName()));
                    if (!fileExist) {
                        ContentResolver resolver = context.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneItems.get(j).getId() + Utils.getExt(ringtoneItems.get(j).getRawfileName()));
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                        // Places the file under Music/com.banjoRingtones2019 in shared storage.
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + AppConst.APP_FOLDER_NAME);

                        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        Uri uri = resolver.insert(contentUri, values);
                        // If the insert returns null, requireNonNull throws. The catch below then
                        // ends the whole batch with false.
                        output = resolver.openOutputStream(Objects.requireNonNull(uri));
                        byte[] data = new byte[1024];
                        long total = 0;
                        int count = 0;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                            output.write(data, 0, count);
                        }
                    }
                }
                if (output != null)
                    output.flush();
                if (output != null)
                    output.close();
                input.close();
            }
            return true;

        } catch (Exception e) {
            // Files written before the failure stay in place, and the items after it are not
            // attempted.
            Log.e("Error: ", String.valueOf(e.getMessage()));
        }

        return false;
    }


    /**
     * Runs on the UI thread. The value is the percentage string sent by publishProgress.
     */
    protected void onProgressUpdate(String... progress) {
        prgDialog.setProgress(Integer.parseInt(progress[0]));
        prgDialog.setMessage("Downloading file " + loopCount + " of " + ringtoneItems.size() + ". \nPlease wait...");
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (prgDialog != null) {
            prgDialog.dismiss();
        }
        prgDialog = null;

        // Only a full success reloads the first category in the host activity. On failure the
        // dialog just closes.
        if (result) {
            ((RingtoneList) context).displayView(dbHelper.getFirstCategory(), 0);
            Toast.makeText(context, "Download completed", Toast.LENGTH_LONG).show();
        }

    }
}
