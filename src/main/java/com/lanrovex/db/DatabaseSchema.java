/*
 * Holds the SQL for the categories, collections and myvault tables. createTables uses "if not
 * exists", so running it again leaves existing tables and rows untouched. upgradeTables drops and
 * recreates only categories when the version rises, so category rows are lost while collections
 * and myvault keep theirs.
 */
package com.lanrovex.db;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseSchema {

    public static void createTables(SQLiteDatabase db) {
        // The column order in these statements is the order AppDatabaseHelper relies on when it
        // reads categories and collections by position.
        db.execSQL("create table if not exists categories (_id INTEGER PRIMARY KEY  NOT NULL ,parent_id INTEGER NOT NULL,icon TEXT,title TEXT,sort_weight INTEGER);");
        db.execSQL("create table if not exists collections (_id INTEGER PRIMARY KEY  NOT NULL ,category_id INTEGER NOT NULL,descr TEXT,answer TEXT,total_up_vote INTEGER,total_down_vote INTEGER,user_voted VARCHAR,user_fav VARCHAR);");
        db.execSQL("create table if not exists myvault (_id INTEGER PRIMARY KEY  NOT NULL ,descr TEXT,answer TEXT,user_fav VARCHAR,didsent VARCHAR,isflaged VARCHAR,created INTEGER,updated INTEGER);");


    }
    public static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.execSQL( "DROP TABLE IF EXISTS categories" );
            db.execSQL("create table if not exists categories (_id INTEGER PRIMARY KEY  NOT NULL ,parent_id INTEGER NOT NULL,icon TEXT,title TEXT,sort_weight INTEGER);");
        }
    }
}
