/*
 * Drives RingtoneList end to end under Robolectric. Each test opens the screen through RunApp and
 * then acts on it: it clicks list rows, row icons and menu items, and answers permission requests.
 * It then checks the views, dialogs, toasts, MediaStore entries, stored version and database rows
 * that result. Each click is followed by idling the main looper, so the work the click posts has
 * run before the assertions. The download, play and setting tests first tap row 0's icon, which
 * stores "1.mp3", the file of ringtone id 1.
 */
package com.ringtones;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Util.Constants;
import com.database.DBHelper;
import com.pojo.RingtoneDetails;
import com.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import static com.ringtones.RunApp.icon;
import static com.ringtones.RunApp.iconState;
import static com.ringtones.RunApp.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** Each test opens RingtoneList; with no list stored, its check loads the lists of stubs/server/www. */
public class RingtoneListTest {
    /**
     * Set by each test from RunApp.open(); every helper below reads through it, so the helpers
     * work only after that call.
     */
    RingtoneList activity;

    @Before
    public void setUp() throws IOException {
        RunApp.setUpHost();
    }

    @After
    public void tearDown() {
        // Undoes the property that failedCheckOrUpdateKeepsTheVersionToTryAgain sets, so later
        // tests in the same run do not see its temporary folder.
        System.clearProperty("stub.www");
    }

    /** Answers a permission request as the system does. */
    private void answer(int requestCode, String permission, int result) {
        // Sends one permission's name and result through the activity's result dispatch under the
        // request-permissions key, so they reach onRequestPermissionsResult with this request
        // code.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private void click(View view) {
        view.performClick();
        // Runs what the click posted to the main thread, such as task results and toasts, before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private String title(int row) {
        // Reads the title text of the row at that position through RunApp.rowView.
        return ((TextView) rowView(activity, row, R.id.title)).getText().toString();
    }

    private String alertTitle() {
        // Title of the most recently shown alert dialog; tests read it right after the action that
        // should raise the dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    /** The column MediaStore holds for a stored file, or null. */
    private String stored(String displayName, String column) {
        // The same exact display-name query that Utils.getFileExistanceStatus uses, but reading
        // one chosen column.
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, MediaStore.MediaColumns.DISPLAY_NAME + " =? ",
                new String[]{displayName}, null);
        // No matching entry gives null, which the tests use to show that a file was never stored
        // or has been removed.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private int storedWallpapers() {
        // Counts wallpaper rows with direct SQL on the table name, since DBHelper has no method
        // that reads wallpapers.
        Cursor wallpapers = new DBHelper(activity).getReadableDatabase().rawQuery("SELECT image FROM wallpaper", null);
        int count = wallpapers.getCount();
        wallpapers.close();
        return count;
    }

    /** The _data path MediaStore holds for a stored file, or null. */
    private String storedPath(String displayName) {
        return stored(displayName, MediaStore.MediaColumns.DATA);
    }

    @Test
    public void opensWithStoredCategoriesAndRowsAndPicksAnother() throws IOException {
        // Three rows in two categories, stored before the activity opens, so it finds a list and
        // starts no check.
        new DBHelper(RuntimeEnvironment.getApplication()).storeRingtones(new ArrayList<RingtoneDetails>(Arrays.asList(
                new RingtoneDetails(7, "Rain", "rain.mp3", "Nature", "2 KB"),
                new RingtoneDetails(8, "Wind", "wind.ogg", "Nature", "3 KB"),
                new RingtoneDetails(9, "Bell", "bell.mp3", "Classic", "1 KB"))));
        // A MediaStore entry named "8.ogg", Wind's id plus its extension, marks that row as
        // downloaded without any download.
        ContentValues stored = new ContentValues();
        stored.put(MediaStore.MediaColumns.DISPLAY_NAME, "8.ogg");
        stored.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, stored);

        activity = RunApp.open();

        assertNull("a stored list is not checked again", ShadowAlertDialog.getLatestAlertDialog());
        ListView categories = (ListView) activity.findViewById(R.id.category_list);
        // The two distinct types are sorted, Classic before Nature, so Classic's rows show first.
        assertEquals(2, categories.getCount());
        assertEquals("Classic", categories.getItemAtPosition(0));
        assertEquals("Nature", categories.getItemAtPosition(1));
        // Only Bell, id 9, belongs to Classic; no "9.mp3" exists, so its icon offers download.
        assertEquals(1, ((ListView) activity.findViewById(R.id.ringtone_list)).getChildCount());
        assertEquals("Bell", title(0));
        assertEquals("download", iconState(activity, 0));
        // The settings icon has a listener even on a row that is not downloaded.
        assertTrue(rowView(activity, 0, R.id.imgSetting).hasOnClickListeners());

        // Clicking position 1 goes through onItemClick and shows Nature's rows.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        // Nature's rows come back by id, Rain (7) then Wind (8); only Wind has a stored file, so
        // only it shows play.
        assertEquals("Rain", title(0));
        assertEquals("download", iconState(activity, 0));
        assertEquals("Wind", title(1));
        assertEquals("play", iconState(activity, 1));
    }

    @Test
    public void checksForUpdatesThenFindsNone() throws IOException {
        // Nothing is stored, so opening starts a check, which loads the stub lists and saves their
        // version "1".
        activity = RunApp.open();

        ListView categories = (ListView) activity.findViewById(R.id.category_list);
        assertEquals(2, categories.getCount());
        assertEquals("Banjo", categories.getItemAtPosition(0));
        assertEquals("Guitar", categories.getItemAtPosition(1));
        assertEquals("Banjo Breakdown", title(0));
        assertEquals("Banjo Reel", title(1));
        assertEquals("1", Preferences.getVersion(activity));

        // Menu item 1 is Check for Updates; the saved version equals the server's, so only an
        // alert is shown.
        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Version Alert", alertTitle());
        assertEquals("No Updates Available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Resetting the saved version to "0" makes the server's version new again, which forces a
        // full reload.
        Preferences.saveVersion(activity, "0");
        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        // The reload saves "1" again and replaces the ringtone list, so the same two categories
        // and two rows show.
        assertEquals("1", Preferences.getVersion(activity));
        assertEquals(2, categories.getCount());
        assertEquals(2, ((ListView) activity.findViewById(R.id.ringtone_list)).getChildCount());
        // The wallpaper's image key makes the second store replace the row it wrote the first
        // time.
        assertEquals("a second load stores no wallpaper twice", 1, storedWallpapers());
    }

    @Test
    public void failedCheckOrUpdateKeepsTheVersionToTryAgain() throws IOException {
        // Copies three stub files into a temporary folder: the version file, the Banjo ringtone
        // list and the Nature wallpaper list.
        java.nio.file.Path www = Files.createTempDirectory("www"), ringtone = www.resolve("AndroidApps/Ringtone");
        for (String file : new String[]{"raw/Banjo/cur_version.txt", "WS/Banjo_Ringtone_List.txt", "Wallpapers/Nature.txt"}) {
            Files.createDirectories(ringtone.resolve(file).getParent());
            Files.copy(Paths.get("stubs/server/www/AndroidApps/Ringtone", file), ringtone.resolve(file));
        }
        // With a version that is not a number, the check on opening leaves the saved version at
        // "0".
        Files.write(ringtone.resolve("raw/Banjo/cur_version.txt"), "new".getBytes());
        // Points the stub server at this folder; tearDown clears the property again.
        System.setProperty("stub.www", www.toString());

        activity = RunApp.open();
        assertEquals("0", Preferences.getVersion(activity));

        // Now the version is valid, and a wallpaper index names a list that does not exist, Gone,
        // ahead of Nature.
        Files.write(ringtone.resolve("raw/Banjo/cur_version.txt"), "1".getBytes());
        Files.write(ringtone.resolve("WS/Common_HD_Wall_URL_List.txt"), ("[{\"URL\": \"https://apps.example/AndroidApps/Ringtone/Wallpapers/Gone.txt\"},"
                + " {\"URL\": \"https://apps.example/AndroidApps/Ringtone/Wallpapers/Nature.txt\"}]").getBytes());
        shadowOf(activity).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        // Because one list is missing, the version is not saved, so the next check tries again.
        assertEquals("a list is missing", "0", Preferences.getVersion(activity));
        // The ringtone list loaded in this check is still stored.
        assertEquals("Banjo", ((ListView) activity.findViewById(R.id.category_list)).getItemAtPosition(0));
        assertEquals("the lists after the missing one", 1, storedWallpapers());
    }

    @Test
    public void downloadsOneRingtone() throws IOException {
        activity = RunApp.open();

        // Tapping row 0's icon downloads Banjo Breakdown, id 1.
        click(icon(activity, 0));

        assertEquals("play", iconState(activity, 0));
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        // The stored file is named "1.mp3" and holds the stub's text, read through the _data path
        // that MediaStore records.
        assertEquals("sample ringtone Banjo/banjo_breakdown\n", new String(Files.readAllBytes(Paths.get(storedPath("1.mp3")))));
        // Row 1 is untouched; only the tapped row downloads.
        assertEquals("download", iconState(activity, 1));
    }

    @Test
    public void downloadRefusesWithoutNetworkOrDataOrWhileOneRuns() throws IOException {
        activity = RunApp.open();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // With no active network, the download stops at the first check with the network alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(icon(activity, 0));
        assertEquals("Network Alert!", alertTitle());

        // A network that is present but disconnected passes isNetworkAvailable and fails
        // isDataConnectionAvailable, which gives the data alert and stores nothing.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(icon(activity, 0));
        assertEquals("Network Data Alert!", alertTitle());
        assertNull(storedPath("1.mp3"));

        // Restoring the real network lets the download go ahead.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Both taps come before the looper runs, so the first download is still pending when the
        // second tap raises the multiple-download alert.
        icon(activity, 0).performClick();
        icon(activity, 1).performClick();
        assertEquals("Multiple Download Alert!", alertTitle());
        // Idling completes only row 0's download; "2.mp3" is never stored.
        ShadowLooper.idleMainLooper();
        assertEquals("play", iconState(activity, 0));
        assertNull(storedPath("2.mp3"));
    }

    @Test
    public void playsStopsAndReturnsToPlayOnCompletion() throws IOException {
        activity = RunApp.open();
        // Stores row 0, so its icon becomes play.
        click(icon(activity, 0));

        // A tap on play starts the shared Mp3Player and shows pause.
        click(icon(activity, 0));
        assertEquals("pause", iconState(activity, 0));
        assertTrue(Mp3Player.getInstance().isPlaying());

        // A tap while playing stops the player and shows play again.
        click(icon(activity, 0));
        assertEquals("play", iconState(activity, 0));
        assertFalse(Mp3Player.getInstance().isPlaying());

        click(icon(activity, 0));
        // Advancing the main looper two seconds lets playback finish; the row then returns to play
        // and a completion toast shows.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("play", iconState(activity, 0));
        assertEquals("Music completed playing", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableFileIsRemovedAndTheListRefreshed() throws IOException {
        activity = RunApp.open();
        click(icon(activity, 0));
        // Registers an IOException for the stored file's path, so the next attempt to play it
        // fails to load the data.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(storedPath("1.mp3"))), new IOException());

        // The failed play removes the MediaStore entry, resets the row to download and shows an
        // error toast.
        click(icon(activity, 0));

        assertNull(storedPath("1.mp3"));
        assertEquals("download", iconState(activity, 0));
        assertEquals("IO Error occured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsStoredRingtoneAsRingtoneAlarmAndNotification() throws IOException {
        activity = RunApp.open();
        click(icon(activity, 0));
        // The expected URI is the audio content URI with the stored entry's _ID appended.
        Uri stored = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(stored("1.mp3", MediaStore.MediaColumns._ID)));
        // In the popup's item order: item 0 sets the ringtone, item 1 the alarm and item 2 the
        // notification sound.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};

        for (int item = 0; item < types.length; item++) {
            // Each pass opens a new popup from the settings icon and taps one item; the tap closes
            // the popup and sets that default.
            click(rowView(activity, 0, R.id.imgSetting));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            click(((android.view.ViewGroup) popup.getContentView()).getChildAt(item));
            assertFalse(popup.isShowing());
            assertEquals(stored, RingtoneManager.getActualDefaultRingtoneUri(activity, types[item]));
        }
        // The last toast left is the one for the notification item.
        assertEquals("The Song is set as Notification!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingRefusesFileNotStoredOrSettingsNotWritable() throws IOException {
        activity = RunApp.open();

        // Row 1 has no stored file, so its settings icon raises an alert instead of a popup.
        click(rowView(activity, 1, R.id.imgSetting));
        assertEquals("Alert!", alertTitle());

        click(icon(activity, 0));
        // Setting the write-settings app op to errored denies the app permission to change system
        // settings.
        shadowOf((AppOpsManager) activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(rowView(activity, 0, R.id.imgSetting));
        // Tapping the ringtone item then sends the user to the screen that grants that permission,
        // instead of setting anything.
        click(((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        assertEquals("Please allow app to edit settings so your ringtone can be updated", ShadowToast.getTextOfLatestToast());
        // No default ringtone was written.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void downloadsAllRowsOfTheShownCategory() throws IOException {
        activity = RunApp.open();
        // Row 0 is stored first, so Download All has only row 1 left to fetch.
        click(icon(activity, 0));

        // Menu item 2 is Download All.
        shadowOf(activity).clickMenuItem(2);
        ShadowLooper.idleMainLooper();

        assertEquals("only the rows not stored yet", "Downloading file 1 of 1. \nPlease wait...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Both rows of the shown category now show play.
        assertEquals("play", iconState(activity, 0));
        assertEquals("play", iconState(activity, 1));
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());
        assertNull("only the shown category", storedPath("3.mp3"));
    }

    @Test
    public void asksForMissingPermissionsAndOnRefusalOffersSettings() throws IOException {
        activity = RunApp.open();
        // Opening requests only the first missing permission, INTERNET, with code 101.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.INTERNET, request.requestedPermissions[0]);

        // Granting it and answering 101 moves the walk on to the next missing permission,
        // ACCESS_WIFI_STATE, with code 102.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        answer(101, Manifest.permission.INTERNET, PackageManager.PERMISSION_GRANTED);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_WIFI_STATE, request.requestedPermissions[0]);

        // When a rationale may be shown for the refused permission, the refusal leads to one new
        // request for 11 permissions together.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_WIFI_STATE, true);
        answer(102, Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_DENIED);
        assertEquals(11, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        // With no rationale to show, the refusal raises the settings alert instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_WIFI_STATE, false);
        answer(102, Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Constants.Instance().SETTING_ALERT, alertTitle());
        // The alert's OK button opens this app's details page in system settings, started for a
        // result with code 115.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.ringtones"), settings.intent.getData());
        assertEquals(115, settings.requestCode);
    }
}
