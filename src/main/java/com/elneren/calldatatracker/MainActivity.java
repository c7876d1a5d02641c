package com.elneren.calldatatracker;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.b.l;
import android.support.v4.b.q;
import android.support.v4.b.v;
import android.support.v7.app.c;
import android.view.MenuItem;

import com.elneren.calldatatracker.calllog.CallLogFragment;
import com.elneren.calldatatracker.calllog.MobileUsageFragment;
import com.elneren.calldatatracker.calllog.WifiFragment;

/**
 * Switches the R.id.main_container content between the call log, Wi-Fi and mobile usage fragments,
 * driven by the bottom navigation.
 */
public class MainActivity extends c{
private static final String TAG = MainActivity.class.getSimpleName();

    private BottomNavigationView bottomNavigation;
    private q fragmentManager;
    private l currentFragment;
    public void setActionBarTitle(String title){f().a(title);}
    v fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.a(R.menu.bottom_nav_items);



        fragmentManager = e();

        // The call log fragment is shown first, before any navigation item is picked.
        currentFragment = new CallLogFragment();

        fragmentTransaction = fragmentManager.a();
        fragmentTransaction.a(R.id.main_container, currentFragment).a();

        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.a() {
            @Override
            public boolean a(MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_call:

                        // Each pick builds a new fragment instance. An item id not listed here
                        // leaves currentFragment as the previous instance, which then goes through
                        // the same calls again.
                        currentFragment = new CallLogFragment();
                        break;

                    case R.id.action_wifi:

                        currentFragment = new WifiFragment();
                        break;

                    case R.id.action_mobile:

                        currentFragment = new MobileUsageFragment();
                        break;
                }
                fragmentManager.a()
                        .a(R.id.main_container, currentFragment)
                        .a();


                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
