/*
 * Adapts CallLogEntry items to rows of call_list_item by writing each entry's name, and its
 * duration followed by " mins", into two TextViews.
 */
package com.elneren.calldatatracker.CallLogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elneren.calldatatracker.R;

import java.util.List;

public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {

    private LayoutInflater inflater;

    public CallLogAdapter(Context context, List<CallLogEntry> callLogList) {
        super(context, R.layout.call_list_item, R.id.nameTV, callLogList);

        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {

            CallLogEntry item = getItem(position);
            // A fresh row is inflated for every position, and convertView is only what gets
            // returned if reading the item throws before this line.
            rowView = inflater.inflate(R.layout.call_list_item, null);
            // Lookup view for data population
            TextView nameTV = (TextView) rowView.findViewById(R.id.nameTV);
            TextView durationTV = (TextView) rowView.findViewById(R.id.durationTV);
            // Populate the data into the template view using the data object
            nameTV.setText(" " + item.getName());
            durationTV.setText(" " + item.getDuration() + " mins");
        } catch (ArrayIndexOutOfBoundsException e) {

            e.printStackTrace();
        }

        return rowView;
    }
}
