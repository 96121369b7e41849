/*
 * Stand-in for Android's MediaStore (audio), which Robolectric lacks: a ContentProvider for the
 * authority "media" that keeps the rows the app inserts in SQLite, gives each its _data file under
 * external storage (RELATIVE_PATH/DISPLAY_NAME), writes and reads that file through openFile, and
 * answers query, delete and getType. The runner and the tests register it.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, " + MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaColumns.MIME_TYPE + " TEXT, " + MediaColumns.RELATIVE_PATH + " TEXT, " + MediaColumns.DATA + " TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        values.put(MediaColumns.DATA, new File(new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaColumns.RELATIVE_PATH)), values.getAsString(MediaColumns.DISPLAY_NAME)).getPath());
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored here and in delete: both act on the single files table with only the
        // given selection, unlike MediaStore, where an item uri limits the call to that row.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = query(uri, new String[]{MediaColumns.DATA}, selection, selectionArgs, null);
        while (cursor.moveToNext())
            new File(cursor.getString(0)).delete();
        cursor.close();
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, MediaColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, MediaColumns.DATA);
        if (path == null)
            throw new FileNotFoundException(uri.toString());
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, unlike MediaStore, which changes the matching rows and
        // returns their count.
        throw new UnsupportedOperationException("the app updates no media");
    }

    /** The column of the row that uri names by its id. */
    private String column(Uri uri, String column) {
        Cursor cursor = query(uri, new String[]{column}, "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))}, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
