package tw.norratec.gulu.util;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Typed access to the app's shared preferences. Each value keeps the type it was put with, so it
 * must be read back with the get of the same type.
 */
@Singleton
public class SharePrefsHelper {

    private SharedPreferences mSharedPreferences;

    @Inject
    public SharePrefsHelper(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    public void put(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).apply();
    }

    public void put(String key, float value) {
        mSharedPreferences.edit().putFloat(key, value).apply();
    }

    public void put(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Preferences have no double type; the value is kept as its decimal text, e.g. "25.0339639".
     */
    public void put(String key, double value) {
        mSharedPreferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public String get(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public float get(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * The stored value as it is, of whatever type it was put with; null when the key is absent.
     */
    public Object get(String key) {
        return mSharedPreferences.getAll().get(key);
    }

    public void deleteSavedData(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }
}
