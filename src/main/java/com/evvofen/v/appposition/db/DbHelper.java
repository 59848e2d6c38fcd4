/*
 * Creates the local SQLite schema, named appp_db at version 1. It has an APP table, a KEYWORD
 * table that points at an app through app_id, and a STATISTIC table that points at a keyword
 * through keyword_id and holds a date and a position.
 */
package com.evvofen.v.appposition.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context) {
        super(context, "appp_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_APP_TABLE = "create table APP (_id integer primary key autoincrement," +
                "name text," +
                "link text," +
                "writer text," +
                "image text)";
        String CREATE_KEYWORD_TABLE = "create table KEYWORD (_id integer primary key autoincrement," +
                "name text," +
                "app_id integer)";
        String CREATE_STATISTIC_TABLE = "create table STATISTIC (_id integer primary key autoincrement," +
                "date integer," +
                "keyword_id integer," +
                "position integer)";
        // onCreate runs only when the database file does not exist yet, so these statements never
        // reach an existing file; onUpgrade and onDowngrade here only write a log line.
        db.execSQL(CREATE_APP_TABLE);
        db.execSQL(CREATE_KEYWORD_TABLE);
        db.execSQL(CREATE_STATISTIC_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("MyLogs",  "onDowngrade");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("MyLogs",  "onUpgrade");
    }
}
