package com.obvoza.common.prefs;

import android.content.SharedPreferences;

/**
 * Typed reads and writes over one SharedPreferences file. Every write is committed at once.
 * A value stored earlier under another type (an int read as a long, a number kept as text, ...)
 * is converted on read and stored again under the type asked for.
 */
public abstract class BasePrefs {

    private final SharedPreferences sharedPrefs;
    protected final PrefsCipher prefsCipher;

    protected BasePrefs(SharedPreferences sharedPrefs) {
        if (sharedPrefs == null) {
            throw new SharedPreferenceMgrNotInitializedException();
        }
        this.sharedPrefs = sharedPrefs;
        this.prefsCipher = new PrefsCipher(sharedPrefs);
    }

    protected boolean getValue(String key, boolean defaultValue) {
        try {
            return sharedPrefs.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            boolean value = Boolean.parseBoolean(String.valueOf(sharedPrefs.getAll().get(key)));
            putValue(key, value);
            return value;
        }
    }

    protected int getValue(String key, int defaultValue) {
        try {
            return sharedPrefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            Number number = readNumber(key);
            if (number == null) {
                return defaultValue;
            }
            putValue(key, number.intValue());
            return number.intValue();
        }
    }

    protected long getValue(String key, long defaultValue) {
        try {
            return sharedPrefs.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            Number number = readNumber(key);
            if (number == null) {
                return defaultValue;
            }
            putValue(key, number.longValue());
            return number.longValue();
        }
    }

    protected String getValue(String key, String defaultValue) {
        try {
            return sharedPrefs.getString(key, defaultValue);
        } catch (ClassCastException e) {
            String value = String.valueOf(sharedPrefs.getAll().get(key));
            putValue(key, value);
            return value;
        }
    }

    /**
     * The stored value as a number, or null when it is neither a number nor text holding one.
     */
    private Number readNumber(String key) {
        Object stored = sharedPrefs.getAll().get(key);
        if (stored instanceof Number) {
            return (Number) stored;
        }
        try {
            return Long.valueOf(String.valueOf(stored).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected void putValue(String key, boolean value) {
        sharedPrefs.edit().putBoolean(key, value).commit();
    }

    protected void putValue(String key, int value) {
        sharedPrefs.edit().putInt(key, value).commit();
    }

    protected void putValue(String key, long value) {
        sharedPrefs.edit().putLong(key, value).commit();
    }

    protected void putValue(String key, String value) {
        sharedPrefs.edit().putString(key, value).commit();
    }

    protected void removeValue(String key) {
        sharedPrefs.edit().remove(key).commit();
    }
}
