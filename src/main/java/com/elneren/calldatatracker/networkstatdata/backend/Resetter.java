/*
 * Builds and handles the reset broadcast for one stats item. createResetIntent puts the item's URI
 * in the intent data, sendReset broadcasts it, and onReceive writes zeroed counters back to that
 * URI through the content resolver. The receiver rejects intents whose data does not resolve to
 * the single-item stats type.
 */
package com.elneren.calldatatracker.networkstatdata.backend;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Receiver that resets the counters of one interface stats item.
 */
public class Resetter extends BroadcastReceiver {
    /**
     * Creates the reset broadcast for the given item.
     */
    public static Intent createResetIntent(Uri uri) {
        Intent intent = new Intent("com.antivirus.networkstat.ACTION_RESET_COUNTERSS");
        intent.setData(uri);
        return intent;
    }

    public static void sendReset(Context context, Uri uri) {
        context.sendBroadcast(createResetIntent(uri));
    }

    /*
     * * * * IntentReceiver section * * * *
     */
    public void onReceive(Context context, Intent intent) {
        // Check call correctness
        if (!intent.resolveType(context).equals("vnd.android.cursor.item/interfacestats")) {
            throw new IllegalArgumentException("This receiver can only work on "
                    + "vnd.android.cursor.item/interfacestats" + " data items.");
        }

        // Reset counters
        Uri uri = intent.getData();
        ContentValues values = new ContentValues();
        values.put("BytesReceived", 0L);
        values.put("BytesSent", 0L);
        // LastUpdate and LastReset come from two separate clock reads, so they can differ
        // slightly; together they mark the reset as the row's newest update.
        values.put("LastUpdate", System.currentTimeMillis());
        values.put("LastReset", System.currentTimeMillis());
        values.put("NotificationLevel", 0L);

        context.getContentResolver().update(uri, values, null, null);
    }
}
