/*
 * Keeps the ringtone list and the wallpaper list in SQLite. Refresh writes them: the ringtone list
 * is replaced in one transaction, and wallpapers are added one at a time. RingtoneList reads the
 * category names first and then the rows of one category. A version change drops both tables, so
 * the lists stay empty until the next check fills them.
 */
package com.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Utility.AppConst;
import com.pojo.RingtoneDetails;

import java.util.ArrayList;

/**
 * The stored lists. A ringtone's category is its type, the server folder of its raw file. Each
 * call closes the database when it is done, since callers make a DBHelper of their own and keep it.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Table names used by the schema, the drops in onUpgrade and every query; the test also reads
     * "wallpaper" by this name.
     */
    private static final String TABLE_RINGTONE = "ringtone";
    private static final String TABLE_WALLPAPER = "wallpaper";

    public DBHelper(Context context) {
        // Raising AppConst.DATABASE_VERSION makes the next open run onUpgrade, which discards both
        // stored lists.
        super(context, AppConst.DB_NAME, null, AppConst.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so a list that holds one id twice stores only the first of them;
        // insert reports the clash by returning -1 rather than throwing.
        db.execSQL("CREATE TABLE " + TABLE_RINGTONE + " (id INTEGER PRIMARY KEY, title TEXT, file TEXT, type TEXT, size TEXT)");
        // image is the primary key, which lets storeWallpaper replace an existing row instead of
        // adding a second one.
        db.execSQL("CREATE TABLE " + TABLE_WALLPAPER + " (image TEXT PRIMARY KEY, title TEXT, flag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RINGTONE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WALLPAPER);
        onCreate(db);
    }

    /**
     * Replaces the whole ringtone list.
     */
    public void storeRingtones(ArrayList<RingtoneDetails> ringtones) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // The delete and all the inserts commit together; if anything throws, endTransaction runs
        // without setTransactionSuccessful, which rolls back, so the old list stays.
        try {
            db.delete(TABLE_RINGTONE, null, null);
            for (RingtoneDetails ringtone : ringtones) {
                ContentValues values = new ContentValues();
                values.put("id", ringtone.getId());
                values.put("title", ringtone.getRingtoneTitle());
                values.put("file", ringtone.getRawfileName());
                values.put("type", ringtone.getType());
                values.put("size", ringtone.getSize());
                db.insert(TABLE_RINGTONE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Runs after endTransaction, so the database is released whether or not the store
            // worked.
            close();
        }
    }

    /**
     * A wallpaper already stored under the same image is replaced, not added again.
     */
    public void storeWallpaper(String image, String title, int flag) {
        ContentValues values = new ContentValues();
        values.put("image", image);
        values.put("title", title);
        values.put("flag", flag);
        getWritableDatabase().insertWithOnConflict(TABLE_WALLPAPER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public ArrayList<String> getCategories() {
        ArrayList<String> categories = new ArrayList<String>();
        // DISTINCT with ORDER BY gives each type once, in SQLite's default case-sensitive order:
        // the types Nature, Nature, Classic give [Classic, Nature].
        Cursor cursor = getReadableDatabase().rawQuery("SELECT DISTINCT type FROM " + TABLE_RINGTONE + " ORDER BY type", null);
        while (cursor.moveToNext())
            categories.add(cursor.getString(0));
        cursor.close();
        // Releases the helper's database; the next call opens it again.
        close();
        return categories;
    }

    /**
     * The first of getCategories(), or null when no list is stored.
     */
    public String getFirstCategory() {
        ArrayList<String> categories = getCategories();
        // Because getCategories is sorted, the first category is the lowest type in that order.
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * The rows of category by id; a null category (no list stored) has none.
     */
    public ArrayList<RingtoneDetails> getRingtones(String category) {
        ArrayList<RingtoneDetails> ringtones = new ArrayList<RingtoneDetails>();
        Cursor cursor = getReadableDatabase().query(TABLE_RINGTONE, new String[]{"id", "title", "file", "type", "size"},
                "type = ?", new String[]{String.valueOf(category)}, null, null, "id");
        while (cursor.moveToNext())
            ringtones.add(new RingtoneDetails(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4)));
        cursor.close();
        close();
        return ringtones;
    }
}
