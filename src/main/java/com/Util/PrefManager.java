/*
 * Keeps a few settings in one private SharedPreferences file: the grid column count, a gallery
 * name, and a category list stored as a single Gson JSON string. Each setter opens a fresh editor
 * and commits at once. getCategories turns the stored JSON back into objects, copies them into an
 * ArrayList and sorts them by title.
 */
package com.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.Utility.AppConst;
import com.google.gson.Gson;
import com.model.Category;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PrefManager {
    private static final String TAG = PrefManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    SharedPreferences.Editor editor;
    Context _context;

    // shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "AwesomeWallpapers";
    private static final String KEY_ALBUMS = "albums";
    private static final String KEY_GOOGLE_USERNAME = "google_username";
    private static final String KEY_GALLERY_NAME = "gallery_name";
    private static final String KEY_NO_OF_COLUMNS = "no_of_columns";

    /**
     * The preferences file is opened once here, and every getter and setter works on this one
     * handle.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
    }

    public int getNoOfGridColumns() {
        // Falls back to AppConst.NUM_OF_COLUMNS, which is 2, until a value has been saved.
        return pref.getInt(KEY_NO_OF_COLUMNS, AppConst.NUM_OF_COLUMNS);
    }

    public void setNoOfGridColumns(int columns) {
        editor = pref.edit();

        editor.putInt(KEY_NO_OF_COLUMNS, columns);
        // commit writes synchronously, so the calling thread waits for the disk write.
        editor.commit();
    }

    public String getGalleryName() {
        return pref.getString(KEY_GALLERY_NAME, AppConst.APP_FOLDER_NAME);
    }

    public void setGalleryName(String galleryName) {
        editor = pref.edit();
        editor.putString(KEY_GALLERY_NAME, galleryName);
        editor.commit();
    }

    /**
     * The whole list is replaced under one key, so each call overwrites the previous list.
     */
    public void storeCategories(List<Category> categories) {
        editor = pref.edit();

        Gson gson = new Gson();
        String json = gson.toJson(categories);

        Log.d(TAG, "Albums: " + gson.toJson(categories));

        editor.putString(KEY_ALBUMS, json);
        editor.commit();
    }

    public List<Category> getCategories() {
        List<Category> categories  = new ArrayList<Category>();
        // With nothing stored yet, the method returns null rather than an empty list, so callers
        // must check for null.
        if (pref.contains(KEY_ALBUMS)) {
            String jsonAlbums = pref.getString(KEY_ALBUMS, null);
            Gson gson = new Gson();
            Category[] albumItems = gson.fromJson(jsonAlbums,
                    Category[].class);

            categories = Arrays.asList(albumItems);
            // Arrays.asList gives a fixed-size view of the array, so it is copied into an
            // ArrayList that callers can add to or remove from.
            categories = new ArrayList<Category>(categories);
            Collections.sort(categories, new Comparator<Category>() {
                        @Override
                        public int compare(Category category, Category category1) {
                            // Case is ignored, so "apple" sorts before "Banana".
                            return category.getTitle().compareToIgnoreCase(category1.getTitle());
                        }
                    });
            return categories;
        }

        return null;
    }
    /**
     * Compares titles case-sensitively, so "Zeta" sorts before "alpha" because uppercase letters
     * come first.
     */
    public class CustomComparator implements Comparator<Category> {
        @Override
        public int compare(Category categoryItem, Category categoryItem2) {
            return categoryItem.getTitle().compareTo(categoryItem2.getTitle());
        }
    }
}
