/*
 * Hosts NetworkStatFragment in the NW_Stat_container layout under an action bar titled "Set Data
 * Limit" with an Up arrow, and closes itself when that arrow is tapped. The fragment is added only
 * on first creation. After recreation the copy the fragment manager restores is kept.
 */
package com.elneren.calldatatracker.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.networkstatdata.ui.NetworkStatFragment;

public class NetworkStatActivtiy extends AppCompatActivity {
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_stat_activtiy);

        getSupportActionBar().setTitle("Set Data Limit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);




        fragmentManager = getSupportFragmentManager();

        // A recreated activity keeps the fragment restored from its saved state.
        if (savedInstanceState == null) {
            currentFragment = new NetworkStatFragment();

            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.NW_Stat_container, currentFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow finishes this activity, which returns to whatever screen is below it on
            // the back stack instead of launching a parent activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
