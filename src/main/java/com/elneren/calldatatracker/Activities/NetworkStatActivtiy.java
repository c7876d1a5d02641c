package com.elneren.calldatatracker.Activities;

import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.v;
import android.support.v7.app.c;
import android.view.MenuItem;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.networkstatdata.ui.NetworkStatFragment;

/**
 * Shows NetworkStatFragment in R.id.NW_Stat_container under the title "Set Data Limit".
 */
public class NetworkStatActivtiy extends c {
    private q fragmentManager;
    private l currentFragment;
    v fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_stat_activtiy);

        f().a("Set Data Limit");
        f().a(true);
        f().b(true);




        fragmentManager = e();

        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState == null) {
            currentFragment = new NetworkStatFragment();

            fragmentTransaction = fragmentManager.a();

            fragmentTransaction.a(R.id.NW_Stat_container, currentFragment).a();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item finishes this activity, which returns to the screen that started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
