/*
 * Wraps one SharedPreferences file, "app_prefs", behind a lazily created singleton. It also
 * carries navigation state between screens in plain fields: the category screen writes the parent
 * id and category before starting a screen, and that screen reads them. These fields are lost when
 * the process ends, while preference values persist.
 */
package com.lanrovex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrovex.db.entities.EventRecord;
import com.lanrovex.db.entities.ExtendedEventRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide preferences, plus the category, record list and record that the screens are
 * showing (kept in memory only).
 */
public class AppPrefs {
    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private EventRecord currentCategory;
    private long currentParentId;
    private List<ExtendedEventRecord> records = new ArrayList<>();
    private ExtendedEventRecord currentRecord;

    private AppPrefs(Context context) {
        // Taking the application context keeps the singleton from holding whichever activity first
        // called getInstance.
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads making the first call at the same time still get one
     * instance.
     */
    public static synchronized AppPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply writes to disk asynchronously, but a read straight after still sees the new value
        // in memory.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public int getIntOrDefault(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * A missing key counts from 0, so the first call stores and returns 1.
     */
    public int increment(String key) {
        int value = getInt(key) + 1;
        putInt(key, value);
        return value;
    }

    public float getFloat(String key) {
        return prefs.getFloat(key, 0f);
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    /** The category whose records are shown; null for the top level. */
    public EventRecord getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(EventRecord category) {
        currentCategory = category;
    }

    /** The parent id whose categories the category screen lists; 0 is the top level. */
    public long getCurrentParentId() {
        return currentParentId;
    }

    public void setCurrentParentId(long parentId) {
        currentParentId = parentId;
    }

    public List<ExtendedEventRecord> getRecords() {
        return records;
    }

    public void setRecords(List<ExtendedEventRecord> records) {
        // Keeps the caller's list itself, so later changes the caller makes to that list show here
        // too.
        this.records = records;
    }

    public ExtendedEventRecord getCurrentRecord() {
        return currentRecord;
    }

    public void setCurrentRecord(ExtendedEventRecord record) {
        currentRecord = record;
    }
}
