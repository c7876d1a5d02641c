/*
 * A content provider over one SQLite table that holds one row per network interface. Query and
 * update pass through the selection helpers, which add an _id test for a row URI and leave any
 * other URI working on the whole table. Insert stamps the two times itself and answers with the
 * row URI. Delete is refused.
 */
package com.elneren.calldatatracker.networkstatdata.backend;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The interfaces' counters, limits and reset schedules, over SQLite. CONTENT_URI is the list and
 * CONTENT_URI/_id one row; every change is notified on the URI it was made on.
 */
public class InterfaceStatsProvider extends ContentProvider {
    /**
     * Must match the authority under which the provider is declared, or content resolvers cannot
     * reach it.
     */
    public static final String AUTHORITY = "com.elneren.calldatatracker.interfacestats";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/interfacestats");

    private static final String TABLE = "interfacestats";
    private static final int ITEM = 1;
    /**
     * Only the row pattern is registered, so the list URI and any URI it does not know get
     * NO_MATCH and are treated as the whole table.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, TABLE + "/#", ITEM);
    }

    /**
     * Created in onCreate; the database file is opened only when getReadableDatabase or
     * getWritableDatabase is first called.
     */
    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        openHelper = new SQLiteOpenHelper(getContext(), TABLE, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Counters, limit and notification level start at 0, and a new interface is listed
                // because ShowInList defaults to 1.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " InterfaceName TEXT, InterfaceAlias TEXT,"
                        + " BytesReceived INTEGER DEFAULT 0, BytesSent INTEGER DEFAULT 0,"
                        + " BytesReceivedSystem INTEGER DEFAULT 0, BytesSentSystem INTEGER DEFAULT 0,"
                        + " BytesTransmissionLimit INTEGER DEFAULT 0, ResetCronExpression TEXT,"
                        + " ShowInList INTEGER DEFAULT 1, LastUpdate INTEGER, LastReset INTEGER,"
                        + " NotificationLevel INTEGER DEFAULT 0)");
            }

            // Version 1 has no upgrade steps.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Returning true reports that the provider loaded.
        return true;
    }

    /**
     * The selection, narrowed to the row's _id on a row URI.
     */
    private static String selection(Uri uri, String selection) {
        if (uriMatcher.match(uri) != ITEM) {
            return selection;
        }
        // The caller's selection is wrapped in parentheses, so an OR inside it cannot escape the
        // _id test. For example, CONTENT_URI/5 with "ShowInList = 1" becomes "_id = ? AND
        // (ShowInList = 1)".
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (uriMatcher.match(uri) != ITEM) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        // The id goes first because its placeholder comes first in the narrowed selection; with
        // the example above the arguments start with "5", and "#" makes sure the segment is all
        // digits.
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = openHelper.getReadableDatabase().query(TABLE, projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
        // Cursors from this query are told to reload when a change is notified on this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return uriMatcher.match(uri) == ITEM
                ? "vnd.android.cursor.item/interfacestats" : "vnd.android.cursor.dir/interfacestats";
    }

    /**
     * A new row is listed, and its last update and last reset are the time it is inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so the time stamps do not show up in the caller's ContentValues.
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis();
        row.put("LastUpdate", now);
        row.put("LastReset", now);
        // The row URI is built from the new row id under CONTENT_URI, whatever URI was passed in.
        Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, openHelper.getWritableDatabase().insert(TABLE, null, row));
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = openHelper.getWritableDatabase().update(TABLE, values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        // The change is notified even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws, so rows stay in the table for as long as it exists.
        throw new UnsupportedOperationException("Interface rows are not deleted");
    }
}
