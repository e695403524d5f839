package com.lanrovex.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Read-only provider: the collections URI queries the collections table, and every other URI
 * queries whatever table tableName holds.
 */
public class SSTContentProvider extends ContentProvider {

    /**
     * Static and public, so any code can change which table later queries other than collections
     * read; the default is categories.
     */
    public static String tableName;
    public static final Uri categoriesUri = Uri.parse("content://com.greenzonetech.height_increase_tips/categories");
    public static final Uri collectionsUri = Uri.parse("content://com.greenzonetech.height_increase_tips/collections");
    public static final Uri searchUri = Uri.parse("content://com.greenzonetech.height_increase_tips/search");
    AppDatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.greenzonetech.height_increase_tips", "categories", 1);
        uriMatcher.addURI("com.greenzonetech.height_increase_tips", "collections", 2);
        // Only the collections code picks its own table, so an unmatched URI reads tableName too.
        uriMatcher.addURI("com.greenzonetech.height_increase_tips", "search", 100);
        tableName = "categories";
    }

    @Override
    public boolean onCreate() {
        dbHelper = AppDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Returning null type and null or zero from the write methods makes the provider refuse
        // all writes quietly.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        queryBuilder.setTables(uriMatcher.match(uri) == 2 ? "collections" : tableName);
        Cursor cursor = queryBuilder.query(db, projection, selection , selectionArgs, null, null, sortOrder);
        // Cursors are registered for change notification under the requested URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
