/*
 * Samples per-interface byte counters from the kernel's network device table and adds them into
 * rows kept by InterfaceStatsProvider, then raises a usage notification when a row with a
 * transmission limit crosses a threshold. readProcNetDev parses the table into the static
 * trafficByInterface map. updateInterfaceStats walks that map and either inserts a row for a newly
 * seen interface or adds the growth since the last stored system reading. onReceive runs that
 * update first and scans rows for limits only when something changed. It stores a per-row
 * NotificationLevel so the warning and critical checks fire only while the stored level is below
 * them, and it posts one notification for the highest level reached.
 */
package com.elneren.calldatatracker.networkstatdata.backend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.PrefsHelper;
import com.elneren.calldatatracker.networkstatdata.ui.NetworkStatDailogActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Updater extends BroadcastReceiver {
    /**
     * The order is load-bearing: both query sites read results by index, so 2 and 3 are the
     * accumulated totals, 4 and 5 the last raw system readings, 6 the limit and 8 the notification
     * level.
     */
    private static final String[] columns = { "_id",
            "InterfaceName",
            "BytesReceived",
            "BytesSent",
            "BytesReceivedSystem",
            "BytesSentSystem",
            "BytesTransmissionLimit",
            "InterfaceAlias",
            "NotificationLevel"
    };
    /**
     * Matches an interface name, a colon and exactly sixteen whitespace-separated integers, which
     * are the receive and transmit columns of a device line. Header lines lack those numbers and
     * do not match.
     */
    private static final Pattern netDevLinePattern = Pattern.compile("^(.*?):\\s*([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)\\s+([0-9]+)$");
    /**
     * Shared by every call and every receiver instance. The shown code only adds entries and never
     * removes them, so an interface that disappears keeps its last counts, and later runs see no
     * growth for it.
     */
    private static final Map<String, InterfaceTraffic> trafficByInterface = new ConcurrentHashMap<String, InterfaceTraffic>();
    /**
     * Set on each notification build just before use; it has no meaning between broadcasts.
     */
    int notificationIconRes;

    /**
     * Matches name prefixes in order and returns the first matching localized alias. Any other
     * name, for example "lo", is returned unchanged.
     */
    public static String getInterfaceAlias(Context context, String interfaceName) {
        String interfaceAlias = interfaceName;
        if(interfaceName.startsWith("tiwlan")) {
            interfaceAlias = context.getString(R.string.provider_interface_alias_wifi);
        } else if(interfaceName.startsWith("rmnet")) {
            interfaceAlias = context.getString(R.string.provider_interface_alias_3g);
        } else if(interfaceName.startsWith("eth")) {
            interfaceAlias = context.getString(R.string.provider_interface_alias_ethernet);
        } else if(interfaceName.startsWith("wl0.1")) {
            interfaceAlias = context.getString(R.string.provider_interface_alias_wifi_tether);
        }
        return interfaceAlias;
    }

    /**
     * Reads all lines first and parses afterwards. If the file is missing, nothing is parsed. An
     * IOException part-way through still leaves the lines already read to be parsed, and the
     * exception is swallowed.
     */
    private static void readProcNetDev() {
        ArrayList<String> fileLines = new ArrayList<String>();
        // Read data from proc
        try
        {
            FileReader fr = new FileReader("/proc/self/net/dev");
            if (fr != null )
            {
                try
                {
                    // The 500-character buffer only sets read granularity; lines longer than it
                    // are still returned whole by readLine.
                    BufferedReader bufferedReader = new BufferedReader(fr, 500);
                    String aLine = bufferedReader.readLine();
                    while(aLine != null)
                    {
                        fileLines.add(aLine);
                        aLine = bufferedReader.readLine();
                    }
                    bufferedReader.close();
                    fr.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
        catch (FileNotFoundException ex)
        {
        }
        // For each matching line, the raw counters replace the previous values for that interface
        // rather than being added to them.
        for (String aLine : fileLines) {
            Matcher netDevLineGroups = netDevLinePattern.matcher(aLine);
            if (netDevLineGroups.matches())
            {
                String interfaceName = netDevLineGroups.group(1).trim();
                // Group 2 is the first receive column, the byte count. Group 10 is the ninth
                // number on the line, the first transmit column, which is the sent byte count.
                long receivedBytes = Long.parseLong(netDevLineGroups.group(2));
                long sentBytes = Long.parseLong(netDevLineGroups.group(10));
                // Get-then-put is not atomic, so two concurrent callers could each create an
                // object for a new name. The later put wins, and both objects hold the same
                // freshly read values.
                InterfaceTraffic interfaceTraffic = trafficByInterface.get(interfaceName);
                if (interfaceTraffic == null) {
                    interfaceTraffic = new InterfaceTraffic(interfaceName);
                    trafficByInterface.put(interfaceName, interfaceTraffic);
                }
                interfaceTraffic.setBytesReceived(receivedBytes);
                interfaceTraffic.setBytesSent(sentBytes);
            }
        }
    }

    /**
     * Returns true only if at least one row was inserted or had its totals grown. onReceive uses
     * this to skip the limit scan entirely.
     */
    public static boolean updateInterfaceStats(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        readProcNetDev();

        boolean wasChanged = false;
        for (InterfaceTraffic interfaceTraffic : trafficByInterface.values()) {
            long bytesReceivedFromSystem = interfaceTraffic.getBytesReceived();
            long bytesSentFromSystem = interfaceTraffic.getBytesSent();

            // Interfaces whose counters are both zero are skipped, so no row is created for an
            // interface until it has carried traffic.
            if (bytesReceivedFromSystem > 0 || bytesSentFromSystem > 0) {
                // The row is looked up by name by building the selection string directly from the
                // interface name, and only the first returned row is used.
                Cursor managedCursor = contentResolver.query(InterfaceStatsProvider.CONTENT_URI,
                        columns,
                        "InterfaceName='" + interfaceTraffic.getInterfaceName() + "'",
                        null,
                        null);
                // A new row starts its accumulated totals equal to the current system readings, so
                // traffic counted before the first sample is included.
                if (managedCursor == null || managedCursor.getCount() == 0) {
                    ContentValues values = new ContentValues();
                    values.put("InterfaceName", interfaceTraffic.getInterfaceName());
                    values.put("InterfaceAlias", getInterfaceAlias(context, interfaceTraffic.getInterfaceName()));
                    values.put("BytesReceived", bytesReceivedFromSystem);
                    values.put("BytesSent", bytesSentFromSystem);
                    values.put("BytesReceivedSystem", bytesReceivedFromSystem);
                    values.put("BytesSentSystem", bytesSentFromSystem);
                    // Only interfaces with the rmnet prefix get a default transmission limit and
                    // reset schedule at creation. All others keep limit 0, which onReceive treats
                    // as unset.
                    if(interfaceTraffic.getInterfaceName().startsWith("rmnet")) {
                        values.put("BytesTransmissionLimit", 262144000L);
                        values.put("ResetCronExpression", "0 0 0 1 * ? *");
                    }
                    contentResolver.insert(InterfaceStatsProvider.CONTENT_URI, values);
                    wasChanged = true;
                } else {
                    managedCursor.moveToFirst();
                    long bytesReceivedOld = managedCursor.getLong(2);
                    long bytesSentOld = managedCursor.getLong(3);
                    long bytesReceivedOldSystem = managedCursor.getLong(4);
                    long bytesSentOldSystem = managedCursor.getLong(5);

                    long bytesReceivedIncrement = 0;
                    long bytesSentIncrement = 0;
                    // Example of normal growth: a stored system value of 1000 and a current
                    // reading of 1500 adds 500. If the reading drops to 300, the counter is taken
                    // to have restarted, and the whole 300 is added.
                    if (bytesReceivedOldSystem <= bytesReceivedFromSystem)
                        bytesReceivedIncrement = bytesReceivedFromSystem - bytesReceivedOldSystem;
                    else //reset occurred
                        bytesReceivedIncrement = bytesReceivedFromSystem;
                    if (bytesSentOldSystem <= bytesSentFromSystem)
                        bytesSentIncrement = bytesSentFromSystem - bytesSentOldSystem;
                    else //reset occurred
                        bytesSentIncrement = bytesSentFromSystem;

                    // The row is written only when there is growth, so wasChanged stays false on
                    // idle runs.
                    if (bytesReceivedIncrement + bytesSentIncrement != 0) {
                        ContentValues values = new ContentValues();
                        values.put("BytesReceived", bytesReceivedIncrement + bytesReceivedOld);
                        values.put("BytesSent", bytesSentIncrement + bytesSentOld);
                        // The raw readings are stored as the new baseline for the next delta,
                        // separate from the accumulated totals, which survive counter restarts.
                        values.put("BytesReceivedSystem", bytesReceivedFromSystem);
                        values.put("BytesSentSystem", bytesSentFromSystem);
                        contentResolver.update(
                                InterfaceStatsProvider.CONTENT_URI,
                                values,
                                "_id=" + managedCursor.getLong(0),
                                null);
                        wasChanged = true;
                    }
                }
                // Closed on both the insert and update paths. A null cursor from the provider is
                // tolerated.
                if (managedCursor != null) {
                    managedCursor.close();
                }
            }
        }

        // The result covers every interface in the map in this run, not only the last one.
        return wasChanged;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ContentResolver contentResolver;
        contentResolver = context.getContentResolver();


        Cursor managedCursor;
        PrefsHelper prefsHelper;
        // Both thresholds are compared against a whole-number percentage of the row's limit.
        int NOTIFICATION_WARNING_THRESHOLD = BackendInitializer.getWarningThreshold(context);
        int NOTIFICATION_CRITICAL_THRESHOLD = BackendInitializer.getCriticalThreshold(context);

       // Rows are scanned for limits only when this run changed stored totals.
       if (updateInterfaceStats(context)) {
            try {
                managedCursor = contentResolver.query(InterfaceStatsProvider.CONTENT_URI, columns, null, null, null);

                if (managedCursor != null && managedCursor.getCount() > 0) {
                    // Tracks the highest level reached across all rows in this scan: 0 none, 1
                    // warning, 2 critical or over limit. One notification reflects the worst row.
                    int notificationShownLevel = 0;
                    managedCursor.moveToFirst();
                    NotificationCompat.Builder notificationBuilder = null;
                    while (managedCursor.isAfterLast() == false) {
                        // A limit of 0 or less means no limit, and the row is skipped.
                        long bytesTransmissionLimit = managedCursor.getLong(6);
                        //only check if bytesTransmissionLimit is set
                        if (bytesTransmissionLimit > 0) {
                            int notificationLevel = managedCursor.getInt(8);
                            // Starts from the stored level, so the level written back can only
                            // rise.
                            int nextNotificationLevel = notificationLevel;
                            long bytesReceivedTotal = managedCursor.getLong(2);
                            long bytesSentTotal = managedCursor.getLong(3);
                            long bytesTotal = bytesReceivedTotal + bytesSentTotal;
                            // Percentage truncated toward zero. With a limit of 200 and totals of
                            // 150, this is 1.0 * 150 / 200 * 100 = 75.0, giving 75.
                            long usagePercent = Double.valueOf(1.0 * bytesTotal / bytesTransmissionLimit * 100).longValue();
                            //overlimit
                            if (bytesTotal >= bytesTransmissionLimit) {
                                // This check does not consult the stored level. A row at or over
                                // its limit raises level 2 and rebuilds the notification on every
                                // scan that reaches it, even if level 2 was already stored.
                                nextNotificationLevel = 2;
                                if (notificationShownLevel < 2) {
                                    notificationShownLevel = 2;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        notificationIconRes = R.mipmap.notification_alert;
                                    } else {
                                        notificationIconRes = R.mipmap.app_icon;
                                    }
                                    Notification notify = new Notification(R.mipmap.app_icon, null, System.currentTimeMillis());
                                    notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                                            .setSmallIcon(notificationIconRes)
                                            .setColor(context.getResources().getColor(R.color.max_red))
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true);
                                }
                            }
                            // Critical is checked before warning, so a row past both thresholds
                            // goes straight to level 2. The stored-level guard keeps it from
                            // firing again once level 2 is saved.
                            if (usagePercent >= NOTIFICATION_CRITICAL_THRESHOLD && notificationLevel < 2) {
                                //critical
                                nextNotificationLevel = 2;
                                if (notificationShownLevel < 2) {
                                    notificationShownLevel = 2;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        notificationIconRes = R.mipmap.notification_alert;
                                    } else {
                                        notificationIconRes = R.mipmap.app_icon;
                                    }
                                    Notification notify = new Notification(R.mipmap.app_icon, null, System.currentTimeMillis());
                                    notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                                            .setSmallIcon(notificationIconRes)
                                            .setColor(context.getResources().getColor(R.color.max_red))
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true);
                                }
                            } else if (usagePercent >= NOTIFICATION_WARNING_THRESHOLD && notificationLevel < 1) {
                                // Warning applies only while the stored level is 0, and it never
                                // lowers a level already raised to 2 by the over-limit check
                                // above.
                                nextNotificationLevel = 1;
                                if (notificationShownLevel < 1) {
                                    notificationShownLevel = 1;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        notificationIconRes = R.mipmap.notification_alert;
                                    } else {
                                        notificationIconRes = R.mipmap.app_icon;
                                    }
                                    Notification notify = new Notification(R.mipmap.app_icon, null, System.currentTimeMillis());
                                    notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(context)
                                            .setSmallIcon(notificationIconRes)
                                            .setColor(context.getResources().getColor(R.color.max_red))
                                            .setWhen(System.currentTimeMillis())
                                            .setAutoCancel(true);
                                }
                            }
                            // The new level is persisted only when it rose, so the row records the
                            // highest alert already raised for it.
                            if (nextNotificationLevel > notificationLevel) {
                                ContentValues values = new ContentValues();
                                values.put("NotificationLevel", nextNotificationLevel);
                                contentResolver.update(
                                        InterfaceStatsProvider.CONTENT_URI,
                                        values,
                                        "_id=" + managedCursor.getLong(0),
                                        null);
                            }
                        }
                        // The cursor is advanced for every row, including rows skipped for having
                        // no limit, so the loop always ends.
                        managedCursor.moveToNext();
                    }

                    // Closed before notification work, so it is released even when nothing is
                    // posted. On an exception inside the loop, this line is not reached.
                    if (managedCursor != null) {
                        managedCursor.close();
                    }

                    // Posting is suppressed whenever the stored string is anything other than
                    // "false". A missing preference counts as "false".
                    prefsHelper = new PrefsHelper();
                    String notificationoff = prefsHelper.loadString(context, "notificationoff", "false");

                    if (notificationShownLevel > 0 && notificationoff.equals("false")) {
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        Intent intentDailog = new Intent(context, NetworkStatDailogActivity.class);
                        // Request code 0 and no flags; tapping the notification opens the network
                        // stats dialog activity.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentDailog, 0);

                        // Both branches set the same title and text resources, so warning and
                        // critical notifications read alike and differ only in the stored level.
                        if (notificationShownLevel == 2) {
                            notificationBuilder.setContentIntent(pendingIntent)
                                    .setContentTitle(context.getString(R.string.notification_usage_level_high_title))
                                    .setContentText(context.getString(R.string.notification_usage_level_high));
                        } else if (notificationShownLevel == 1) {
                            notificationBuilder.setContentIntent(pendingIntent)
                                    .setContentTitle(context.getString(R.string.notification_usage_level_high_title))
                                    .setContentText(context.getString(R.string.notification_usage_level_high));
                        }
                        // Both levels are posted. Id 1 is shared, so the earlier alert is
                        // cancelled and replaced rather than stacked.
                        nm.cancel(1);
                        nm.notify(1, notificationBuilder.build());
                    }
                }
            } catch (Exception ex) {
                // Any failure, including a provider error or a notification build error, is only
                // logged, and the receiver returns normally.
                ex.printStackTrace();
            }
        }
    }
}
