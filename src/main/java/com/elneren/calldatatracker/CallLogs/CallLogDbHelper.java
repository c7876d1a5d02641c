/*
 * Creates a SQLite table, callusage, that holds a contact name, a number, duration text and a date
 * for each row, keyed by an auto-incremented id. The caller supplies the database name and
 * version.
 */
package com.elneren.calldatatracker.CallLogs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CallLogDbHelper extends SQLiteOpenHelper {

    public CallLogDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){

        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String createTable = "CREATE TABLE callusage " +
                "(    id    INTEGER    PRIMARY KEY AUTOINCREMENT," +
                "    con_name text," +
                "    con_number text," +
                "    duration text," +
                "    datetime date)";


        db.execSQL(createTable);
        Log.d("NetworkusageData","Table Created.");
    }

    /**
     * Left empty, so raising the version keeps the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }



}
