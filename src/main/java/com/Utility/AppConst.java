/*
 * Holds shared constants: pieces of remote URLs that callers join by concatenation, names of
 * remote list files, grid defaults, database name and version, and local folder names.
 */
package com.Utility;

public class AppConst {
    /**
     * Callers append the other pieces in order, for example Common_Url + "Ringtone/" + "raw/" +
     * type + "/" + file.
     */
    public static final String Common_Url = "https://apps.example/AndroidApps/";

    public static final String Common_Url_Ringtone = "Ringtone/";

    public static final String Common_Url_Ringtone_Raw = "raw/";

    public static final String Common_Url_Ringtone_WS = "WS/";

    public static final String Common_Url_Wallpaper = "Ringtone/Wallpapers/";


    public static final String Common_Url_Ringtone_WS_Ring_Name = "Banjo_Ringtone_List.txt";
    public static final String Common_Url_Ringtone_WS_Wall_Name = "Common_HD_Wall_URL_List.txt";


    public static final int GRID_PADDING = 4;
    /**
     * Default grid column count, used by PrefManager when none is stored.
     */
    public static final int NUM_OF_COLUMNS = 2;
    public static final int DATABASE_VERSION = 2;

    public static final String DB_NAME = "RingtoneList.db";

    /**
     * Used as the storage folder name for downloads and as the default gallery name.
     */
    public static final String APP_FOLDER_NAME = "com.banjoRingtones2019";
    public static final String RINGTONE_FOLDER_NAME = "Banjo";

}
