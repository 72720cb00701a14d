/*
 * Keeps small values in a private SharedPreferences file named app_settings through a process-wide
 * singleton. Each add method stages one value on a single shared editor and commits it at once.
 * The get methods return null, Constants.NO_DATA (-1) or false when a key is missing, so a stored
 * -1 looks the same as a missing int.
 */
package com.evneren.healthbook.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores some data that needs to persist between app launches
 */

public class PersistentStorage {

    private static final String APP_PREFERENCES = "app_settings";
    private static PersistentStorage mInstance = null;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    public static synchronized PersistentStorage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PersistentStorage(context.getApplicationContext());
        }
        return mInstance;
    }

    private PersistentStorage(Context context) {
        settings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // One editor is created here and reused by every add call for the whole life of the
        // singleton.
        editor = settings.edit();
    }

    public void addStringProperty(String propertyName, String propertyValue) {
        editor.putString(propertyName, propertyValue);
        // commit writes to storage synchronously, so the value is saved before the method returns.
        editor.commit();
    }

    public void addIntProperty(String propertyName, int propertyValue) {
        editor.putInt(propertyName, propertyValue);
        editor.commit();
    }

    public void addBooleanProperty(String propertyName, boolean propertyValue) {
        editor.putBoolean(propertyName, propertyValue);
        editor.commit();
    }

    public String getStringProperty(String propertyName) {
        return settings.getString(propertyName, null);
    }

    public int getIntProperty(String propertyName) {
        return settings.getInt(propertyName, Constants.NO_DATA);
    }

    public boolean getBooleanProperty(String propertyName) {
        return settings.getBoolean(propertyName, false);
    }
}
