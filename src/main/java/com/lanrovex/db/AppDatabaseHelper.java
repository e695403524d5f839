/*
 * Keeps one SQLiteOpenHelper for the "my_appdb" database (version 1) and one writable
 * SQLiteDatabase, both in static fields. getInstance creates and opens them on first use, and
 * closeDatabase clears them. Every data method goes through the static database, so getInstance
 * must have run since the last closeDatabase. The methods upsert, query, update and delete rows in
 * the three tables that DatabaseSchema creates: categories, collections and myvault. Read methods
 * turn cursor rows into EventRecord, ExtendedEventRecord or VaultItem objects and close the cursor
 * before returning.
 */
package com.lanrovex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrovex.db.entities.EventRecord;
import com.lanrovex.db.entities.ExtendedEventRecord;
import com.lanrovex.db.entities.VaultItem;
import com.lanrovex.utils.ActivityTracker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared process-wide; a second getInstance with another Context returns this same helper and
     * database.
     */
    private static AppDatabaseHelper instance = null;
    private static SQLiteDatabase database = null;

    /**
     * The constructor also stores itself in instance, so openDatabase, which it does not call, can
     * rely on that field once construction returns.
     */
    private AppDatabaseHelper(Context context) {
        super(context, "my_appdb", null, 1);
        instance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs inside getWritableDatabase the first time the database file has no tables.
        DatabaseSchema.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is below the version given to super (1).
        DatabaseSchema.upgradeTables(db, oldVersion, newVersion);
    }


    /**
     * Upsert: each field goes to the column of the same name; a failed insert, such as a
     * duplicate id, becomes an update.
     */
    public void saveCategory(EventRecord record) {
        ContentValues values = new ContentValues();
        values.put("_id", record.id);
        values.put("parent_id", record.parentId);
        values.put("icon", record.icon);
        values.put("title", record.title);
        values.put("sort_weight", record.sortWeight);

        // insert returns the new row id, or -1 when the row cannot be added, for example because
        // another row already has that _id; the update then overwrites that row.
        long affectedRows = database.insert("categories", null, values);
        if (affectedRows == -1) {
            database.update("categories", values, "_id = ?", new String[] { String.valueOf(record.id) });
        }
    }

    /**
     * Only _id is fetched because the result depends only on whether at least one category has
     * parent_id equal to parentCategory.id.
     */
    public boolean hasChildCategories(EventRecord parentCategory) {
        String[] columns = new String[] { "_id"};
        Cursor cursor = database.query("categories", columns, "parent_id = ?", new String[] { String.valueOf(parentCategory.id) }, null, null, null, null);
        boolean hasChildren = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return hasChildren;
    }

    public List<EventRecord> getCategoriesByParent(long parentCategoryId) {
        List<EventRecord> categories = new ArrayList<>();

        // The id is written as a quoted literal, but the INTEGER affinity of parent_id makes
        // SQLite compare it as a number. Rows come back lightest sort_weight first.
        String query = "SELECT  * FROM categories WHERE parent_id = '" + parentCategoryId + "' ORDER BY sort_weight ASC";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            // getCount is above zero here, so moveToFirst lands on a row. The do-while reads that
            // first row before advancing, and reads stop when moveToNext returns false.
            cursor.moveToFirst();
            do {
                EventRecord record = new EventRecord();
                // The positions 0 to 4 follow the column order in DatabaseSchema.createTables:
                // _id, parent_id, icon, title, sort_weight.
                record.id = cursor.getLong(0);
                record.parentId = cursor.getLong(1);
                record.icon = cursor.getString(2);
                record.title = cursor.getString(3);
                record.sortWeight = cursor.getLong(4);
                categories.add(record);
            } while (cursor.moveToNext());
        }

        // Closing errors are swallowed, so the list built so far is always returned. An empty
        // table gives an empty list.
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return categories;
    }

    public int getCategoryCount() {
        // COUNT(*) always returns one row, so an empty table yields "0", which parses to 0.
        String Query = "SELECT COUNT(*) FROM categories";
        Cursor cursor = database.rawQuery(Query, null);
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = Integer.parseInt(cursor.getString(0));
        }
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Returns the number of rows changed: 1 for an existing id and 0 when no category has that id.
     */
    public int updateCategorySortWeight(long categoryId, long sortWeight) {
        ContentValues values = new ContentValues();
        values.put("sort_weight", sortWeight);
        return database.update("categories", values, "_id = ?", new String[] { String.valueOf(categoryId) });
    }

    /**
     * Same upsert as saveCategory; upVotes and downVotes go to total_up_vote and total_down_vote,
     * userVoted to user_voted and userFav to user_fav.
     */
    public void saveCollection(ExtendedEventRecord collection) {
        ContentValues values = new ContentValues();
        values.put("_id", collection.id);
        values.put("category_id", collection.categoryId);
        values.put("descr", collection.descr);
        values.put("answer", collection.answer);
        values.put("total_up_vote", collection.upVotes);

        values.put("total_down_vote", collection.downVotes);
        values.put("user_voted", collection.userVoted);
        values.put("user_fav", collection.userFav);

        long affectedRows = database.insert("collections", null, values);
        if (affectedRows == -1) {
            database.update("collections", values, "_id = ?", new String[] { String.valueOf(collection.id) });
        }
    }

    public List<ExtendedEventRecord> getTopCollections(int limit) {
        List<ExtendedEventRecord> collections = new LinkedList<>();

        // Most up-voted first, at most limit rows. SQLite treats a negative LIMIT as no limit, so
        // -1 returns every collection.
        String query = "SELECT  * FROM collections ORDER BY total_up_vote DESC LIMIT " + limit;
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ExtendedEventRecord record = new ExtendedEventRecord();
                // The positions 0 to 7 follow the collections column order in createTables, ending
                // with user_voted and user_fav.
                record.id = cursor.getLong(0);
                record.categoryId = cursor.getLong(1);
                record.descr = cursor.getString(2);
                record.answer = cursor.getString(3);
                record.upVotes = cursor.getLong(4);

                record.downVotes = cursor.getLong(5);
                record.userVoted = cursor.getString(6);
                record.userFav = cursor.getString(7);

                collections.add(record);
            } while (cursor.moveToNext());
        }
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }

        return collections;
    }

    /**
     * The sentinel routes queryCollections to the user_fav filter rather than a category match.
     */
    public List<ExtendedEventRecord> getFavoriteCollections() {
        return queryCollections(ActivityTracker.FAVORITES_CATEGORY_ID);
    }

    public List<ExtendedEventRecord> getCollectionsByCategory(long categoryId) {
        return queryCollections(categoryId);
    }

    // TOP_CATEGORY_ID selects all collections, FAVORITES_CATEGORY_ID only favourites, anything
    // else one category
    private List<ExtendedEventRecord> queryCollections(long categoryId) {
        List<ExtendedEventRecord> collections = new LinkedList<>();

        String query = "SELECT  * FROM collections";
        // The sentinels are checked before the category branch, so a real category whose id equals
        // either sentinel would get the sentinel's query instead.
        if (categoryId == ActivityTracker.TOP_CATEGORY_ID) {
            query += " ORDER BY total_up_vote DESC";
        } else if (categoryId == ActivityTracker.FAVORITES_CATEGORY_ID) {
            // user_fav holds text, and only the exact lowercase string "true" counts as a
            // favourite; "false", null or "TRUE" are excluded.
            query += " WHERE user_fav = 'true' ORDER BY total_up_vote DESC";
        } else {
            // This branch replaces the query string instead of appending to it. For example,
            // categoryId 7 filters on category_id = '7', and the column's integer affinity makes
            // the match numeric.
            query = "SELECT  * FROM collections WHERE category_id = '" + categoryId + "' ORDER BY total_up_vote DESC";
        }
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                ExtendedEventRecord record = new ExtendedEventRecord();
                record.id = cursor.getLong(0);
                record.categoryId = cursor.getLong(1);
                record.descr = cursor.getString(2);
                record.answer = cursor.getString(3);
                record.upVotes = cursor.getLong(4);

                record.downVotes = cursor.getLong(5);
                record.userVoted = cursor.getString(6);
                record.userFav = cursor.getString(7);

                collections.add(record);
            } while (cursor.moveToNext());
        }
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }

        return collections;
    }
    /**
     * Deletes by item.id alone; if no row has that id, nothing is removed and nothing reports it.
     */
    public void deleteVaultItem( VaultItem item) {
        database.delete("myvault", "_id = ?",
                new String[] { String.valueOf(item.id) });
    }
    /**
     * Newest first by created. Columns are found by name here, so these reads do not depend on
     * column order as the positional reads above do.
     */
    public List<VaultItem> getVaultItems() {
        List<VaultItem> list = new LinkedList<>();
        String query = "SELECT  * FROM myvault ORDER BY created DESC";
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                VaultItem item = new VaultItem();
                item.id = cursor.getLong(cursor.getColumnIndex("_id"));
                item.descr = cursor.getString(cursor.getColumnIndex("descr"));
                item.answer = cursor.getString(cursor.getColumnIndex("answer"));
                item.userFav = cursor.getString(cursor.getColumnIndex("user_fav"));
                item.didSent = cursor.getString(cursor.getColumnIndex("didsent"));
                item.isFlagged = cursor.getString(cursor.getColumnIndex("isflaged"));
                item.created = cursor.getLong(cursor.getColumnIndex("created"));
                item.updated = cursor.getLong(cursor.getColumnIndex("updated"));

                list.add(item);
            } while (cursor.moveToNext());
        }
        try {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }


    /**
     * _id is left out, so SQLite assigns the next rowid to the INTEGER PRIMARY KEY. The three
     * flags start as the string "false", and created equals updated.
     */
    public void addVaultItem( String descr,String answer) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("descr", descr);
        values.put("answer", answer);
        values.put("user_fav", "false");
        values.put("didsent", "false");
        values.put("isflaged", "false");
        values.put("created", now);
        values.put("updated", now);

        // insert reports most failures by returning -1 rather than throwing, so the catch only
        // handles other errors. Neither case reaches the caller.
        try{ database.insert("myvault", null, values);}
        catch (Exception e)
        {  e.printStackTrace();
        }

    }



    /**
     * Same columns as saveCollection minus _id, but it never inserts. It returns 0 when no
     * collection has collection.id.
     */
    public int updateCollection(ExtendedEventRecord collection) {
        ContentValues values = new ContentValues();

        values.put("category_id", collection.categoryId);
        values.put("descr", collection.descr);
        values.put("answer", collection.answer);
        values.put("total_up_vote", collection.upVotes);

        values.put("total_down_vote", collection.downVotes);
        values.put("user_voted", collection.userVoted);
        values.put("user_fav", collection.userFav);

        return database.update("collections", values, "_id = ?", new String[] { String.valueOf(collection.id) });
    }

    /**
     * Writes both totals as given rather than adding to them, so callers pass the new counts. For
     * example, (5, 10, 2) sets the row with _id 5 to 10 up and 2 down.
     */
    public int updateVoteCounts(long collectionId, long upVote, long downVote) {
        ContentValues values = new ContentValues();

        values.put("total_up_vote", upVote);
        values.put("total_down_vote", downVote);
        return database.update("collections", values, "_id = ?", new String[] { String.valueOf(collectionId) });
    }

    /**
     * The first call builds the helper and opens the database. Later calls ignore context and
     * return the same helper until closeDatabase clears it.
     */
    public static AppDatabaseHelper getInstance(Context context) {

        if (instance == null) {
            instance = new AppDatabaseHelper(context);
            openDatabase();
        }
        return instance;

    }

    /**
     * getWritableDatabase is where onCreate or onUpgrade run, so tables exist once this returns.
     */
    private static void openDatabase() {
        if (database == null) {
            database = instance.getWritableDatabase();
        }

    }

    /**
     * After this, both statics are null, so the next getInstance builds a new helper and reopens
     * the file. Data calls made before that find database null.
     */
    public synchronized void closeDatabase() {
        if (instance != null) {
            instance.close();
            database.close();
            instance = null;
            database = null;
        }
    }
}
