/*
 * Drives RingtoneList under Robolectric. setUpHost installs the file server, the media provider,
 * inline task execution and fixed playback info. open builds the activity and drains the main
 * looper. run clicks each category and prints every laid-out ringtone row with its title and icon
 * state. setUpHost has to run before open so that all of these are in place when the activity
 * starts its work.
 */
package com.ringtones;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelia.adapter.ListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import media.MediaProvider;
import server.FileServer;

/**
 * Starts the app under Robolectric, its host here: opens RingtoneList against the stand-ins in
 * stubs/, lets its list check finish and prints what the screen shows. Not named like a test, so
 * `mvn test` skips it; run it with `mvn test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /** The host's part: the stand-ins in place, tasks run in turn, each stored file plays one second. */
    public static void setUpHost() throws IOException {
        FileServer.start();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // With the inline executor, an AsyncTask's background work runs on the calling thread
        // during execute, so only the results it posts wait for the main looper to idle.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Every data source reports a duration of 1000 ms and a preparation delay of 0, so prepare
        // finishes at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static RingtoneList open() {
        RingtoneList activity = Robolectric.setupActivity(RingtoneList.class);
        // Runs everything queued on the main looper, such as task results the activity posted, so
        // both lists are filled before the caller reads them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The view with this id in the shown category's row. */
    public static View rowView(RingtoneList activity, int row, int id) {
        // getChildAt counts only laid-out children, so row is an index among the rows on screen,
        // not an adapter position.
        return ((ListView) activity.findViewById(R.id.ringtone_list)).getChildAt(row).findViewById(id);
    }

    /** The download/play/pause icon of the shown category's row. */
    public static ImageView icon(RingtoneList activity, int row) {
        return (ImageView) rowView(activity, row, R.id.imgDownloadPlayPause);
    }

    /**
     * Checks the three drawables in order and returns the first match: download, then play, then
     * pause; an icon showing none of them gives "none".
     */
    public static String iconState(RingtoneList activity, int row) {
        ImageView icon = icon(activity, row);
        if (ListViewAdapter.checkImageResource(activity, icon, R.drawable.ic_cloud_download_white_24dp))
            return "download";
        if (ListViewAdapter.checkImageResource(activity, icon, R.drawable.ic_play_circle_outline_white_48dp))
            return "play";
        return ListViewAdapter.checkImageResource(activity, icon, R.drawable.ic_pause_circle_outline_white_48dp) ? "pause" : "none";
    }

    @Test
    public void run() throws IOException {
        setUpHost();
        RingtoneList activity = open();
        ListView categories = (ListView) activity.findViewById(R.id.category_list);
        for (int c = 0; c < categories.getCount(); c++) {
            // Idling after the click lets the ringtone list refill for category c before its rows
            // are read.
            categories.performItemClick(categories.getChildAt(c), c, c);
            ShadowLooper.idleMainLooper();
            System.out.println("Category: " + categories.getItemAtPosition(c));
            // getChildCount bounds the loop, so rows the ListView has not laid out are not
            // printed.
            for (int r = 0; r < ((ListView) activity.findViewById(R.id.ringtone_list)).getChildCount(); r++)
                System.out.println("  " + ((TextView) rowView(activity, r, R.id.title)).getText()
                        + " [" + iconState(activity, r) + "] [settings]");
        }
    }
}
