/*
 * Fills each list row from a cursor whose columns follow the list screen's projection. Column 1
 * picks the type icon and column 2 gives the label. Columns 3 and 4 are summed into the traffic
 * total, column 5 is the limit, and column 7 is the last reset time. The date and time formats are
 * built once from the context in the constructor and reused for every row.
 */
package com.elneren.calldatatracker.networkstatdata.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.networkstatdata.backend.BackendInitializer;

import java.text.DateFormat;
import java.util.Date;

public class InterfaceStatsAdapter extends ResourceCursorAdapter {


    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private Context context;

    public InterfaceStatsAdapter(Context context, int layout, Cursor c) {
        // The true argument turns on automatic requery, so rows rebind when the cursor's data
        // changes.
        super(context, layout, c, true);
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        this.context=context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // These backend calls run again for every bound row, each time the list draws or redraws.
        BackendInitializer.start(context);
        BackendInitializer.schedule(context);
        ImageView imageView = (ImageView) view.findViewById(R.id.interfaceList_Item_image_interfaceType);
        TextView textView = (TextView) view.findViewById(R.id.interfaceList_Item_interfaceAlias);
        TextView counterTextView = (TextView) view.findViewById(R.id.interfaceList_Item_counter);
        TextView lastResetValue=(TextView) view.findViewById(R.id.interfaceList_Item_lastReset_value);


        // Total traffic is received plus sent bytes, read by column position, so the projection
        // order must not change.
        long value = cursor.getLong(3) + cursor.getLong(4);
        long transmissionLimit = cursor.getLong(5);

        // The icon comes from the interface name, while the label tests below look at the alias.
        imageView.setImageResource(InterfaceIconResolver.resolveIcon(cursor.getString(1)));
        textView.setText(cursor.getString(2));

        // Known alias prefixes replace the alias with a localized Wi-Fi or Ethernet label. A few
        // exact names, in any case, map to SIM or Bluetooth labels, and any other alias is shown
        // as it is.
        if((cursor.getString(2).startsWith("tiwlan")) || cursor.getString(2).startsWith("wl0.1") || (cursor.getString(2).startsWith("wlan"))) {
             textView.setText(context.getString(R.string.wifi_network));
        } else if(cursor.getString(2).startsWith("eth") || cursor.getString(2).startsWith("Eth")) {
            textView.setText(context.getString(R.string.ethernet_network));
        } else {
            if (cursor.getString(2).equalsIgnoreCase("dummy0"))
                textView.setText("SIM 1");
            else if (cursor.getString(2).equalsIgnoreCase("dummy1"))
                textView.setText("SIM 2");
            else if (cursor.getString(2).equalsIgnoreCase("bt-pan"))
                textView.setText("Bluetooth");
        }


               // Column 7 holds the last reset as epoch milliseconds, shown as the locale date
               // followed by the time.
               Date lastReset=new Date(cursor.getLong(7));
        lastResetValue.setText(dateFormat.format(lastReset)+" "+timeFormat.format(lastReset));



        // A limit of zero or less means no limit, so only the byte total is shown.
        if (transmissionLimit > 0) {
            // Worked example: 750 bytes used of a 1000 byte limit gives 75. The double is
            // truncated toward zero, and from exactly 100 upward the text reads ">100".
            long percent = (Double.valueOf(1.0 * value/transmissionLimit*100)).longValue();
            counterTextView.setText(Formatter.formatFileSize(context, value)
                    + " / " + Formatter.formatFileSize(context, transmissionLimit)
                    + " (" + (percent >= 100 ? ">100" : percent) + "%)");
        } else {
            counterTextView.setText(Formatter.formatFileSize(context, value));
        }
    }
}
