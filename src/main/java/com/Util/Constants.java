/*
 * Supplies the fixed title, message and button text of the alert that sends the user to the app's
 * settings after a permission is refused, read through one shared instance.
 */
package com.Util;

/**
 * Texts of the permission settings dialog. Lazily created single instance, like Utility.
 */
public class Constants {
    private static Constants instance = null;
    public static Constants Instance(){
        // Only the first call creates the object; every later call returns that same instance.
        if(instance == null)
            instance = new Constants();
        return instance;
    }

    public final String SETTING_ALERT = "Permission Required";
    public final String PERMISSION_MESSAGE = "Some permissions were refused. Please allow them in the app's settings.";
    public final String OK = "OK";
}
