/*
 * Main screen, where a bottom navigation bar switches main_container between a call log fragment,
 * a Wi-Fi fragment and a mobile usage fragment, with the call log shown first. Each tap builds a
 * new fragment and replaces the container's content with it. setActionBarTitle lets other code
 * holding this activity change the bar title.
 */
package com.elneren.calldatatracker;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.elneren.calldatatracker.calllog.CallLogFragment;
import com.elneren.calldatatracker.calllog.MobileUsageFragment;
import com.elneren.calldatatracker.calllog.WifiFragment;

public class MainActivity extends AppCompatActivity {
private static final String TAG = MainActivity.class.getSimpleName();

    private BottomNavigationView bottomNavigation;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    public void setActionBarTitle(String title){getSupportActionBar().setTitle(title);}
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        // The menu is inflated here in code, so its item ids must match the three cases in the
        // listener below.
        bottomNavigation.inflateMenu(R.menu.bottom_nav_items);



        fragmentManager = getSupportFragmentManager();

        // This runs on every onCreate, so the container's content is replaced with a new
        // CallLogFragment each time the activity is created.
        currentFragment = new CallLogFragment();

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_container, currentFragment).commit();

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // An id outside these cases leaves currentFragment as it was, and that same
                // instance is passed to replace.
                switch (item.getItemId()) {

                    case R.id.action_call:

                        currentFragment = new CallLogFragment();
                        break;

                    case R.id.action_wifi:

                        currentFragment = new WifiFragment();
                        break;

                    case R.id.action_mobile:

                        currentFragment = new MobileUsageFragment();
                        break;
                }
                fragmentManager.beginTransaction()
                        .replace(R.id.main_container, currentFragment)
                        .commit();


                // Returning true marks the tapped item as selected in the bar.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
