/*
 * Feeds a list view with one row per per-uid traffic record, showing the app icon, name, byte
 * count and share of the total for either Wi-Fi or mobile data. The constructor sums data, Wi-Fi
 * and combined bytes once over the list. getView reuses row views through a holder kept in the
 * view tag, and bind turns the uid into a label and icon, then divides the record's bytes by the
 * matching total to set the progress bar.
 */
package com.elneren.calldatatracker.adapter;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.calllog.WifiFragment;
import com.elneren.calldatatracker.classes.App;
import com.elneren.calldatatracker.classes.FileSize;
import com.elneren.calldatatracker.classes.Utils;
import com.elneren.calldatatracker.model.StatsRecord;
import com.elneren.calldatatracker.widget.PercentProgressbar;

import java.util.ArrayList;

public class AppsTrafficAdapter extends ArrayAdapter<StatsRecord> {

    ArrayList<StatsRecord> items;
    WifiFragment.NetworkType networkType;
    long dataTotal;
    long wifiTotal;
    long grandTotal;

    /**
     * Bytes are summed once here so every row's percentage shares the same denominator; for
     * example, records of 300 and 700 data bytes give a dataTotal of 1000.
     */
    public AppsTrafficAdapter(ArrayList<StatsRecord> items, WifiFragment.NetworkType networkType) {
        super(App.context, R.layout.adapter_apps_traffic, items);
        this.networkType = networkType;
        this.items = items;
        for (StatsRecord s : items) {
            dataTotal += s.getDataBytes();
            wifiTotal += s.getWifiBytes();
            grandTotal += s.getDataBytes() + s.getWifiBytes();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        StatsRecord d = getItem(position);
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored as the tag; recycled rows reuse that holder and skip the findViewById lookups.
        if (convertView == null) {
            convertView = App.layoutInflater.inflate(R.layout.adapter_apps_traffic, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(d, position);
        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name, traffic;
        PercentProgressbar progress;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.imgApp);
            name = (TextView) view.findViewById(R.id.txtAppName);
            traffic = (TextView) view.findViewById(R.id.txtTraffic);
            progress = (PercentProgressbar) view.findViewById(R.id.progress);

        }

        public void bind(StatsRecord record, int position) {
            String appName = null;
            PackageManager packageManager = App.context.getPackageManager();
            // The name from getNameForUid, possibly null for an unknown uid, is the key passed to
            // the icon and label lookups below.
            appName = packageManager.getNameForUid(record.getId());
            // uid 0 is the root system process
            if (record.getId() == 0) {
                appName = "Root System";
                icon.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.ic_launcher));
            } else {
                Drawable drawable = Utils.getAppIcon(appName, record.getId());
                icon.setImageDrawable(drawable);
                if (drawable == null)
                    icon.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.ic_launcher));
                appName = Utils.getAppLabel(appName, record.getId());
            }


            // When the name is null, a recycled row keeps its previous text.
            if (appName != null)
                name.setText(appName);

            int percent = 0;
            String trafficStr = "";
            if (networkType == WifiFragment.NetworkType.WIFI) {
                if (appName != null) {
                    trafficStr = FileSize.fromBytes(record.getWifiBytes()).toReadableString();
                    // Multiplying before dividing keeps integer precision, so 250 of 1000 bytes
                    // gives 25; a zero total yields 0 instead of dividing by zero.
                    percent = (wifiTotal == 0) ? 0 : (int) (record.getWifiBytes() * 100 / wifiTotal);
                    progress.setProgress(percent);
                }

            } else if (networkType == WifiFragment.NetworkType.DATA) {
                trafficStr = FileSize.fromBytes(record.getDataBytes()).toReadableString();
                percent = (dataTotal == 0) ? 0 : (int) (record.getDataBytes() * 100 / dataTotal);
                progress.setProgress(percent);
            }

            // An empty string clears rows that got no figure, such as unnamed Wi-Fi rows.
            traffic.setText(trafficStr);
        }
    }
}
