/*
 * Checks app start-up and main navigation under Robolectric, with AsyncTask work run inline. The
 * splash screen must launch MainActivity once, exactly one second after it may proceed, and finish
 * itself. When both permissions are already granted, it may proceed at creation. Otherwise it asks
 * for them and waits for the answer, whether grant or denial. MainActivity's bottom navigation
 * must put the matching fragment, resumed, in main_container and set the action bar title for each
 * item, including on returning to the first.
 */
package com.elneren.calldatatracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.elneren.calldatatracker.Activities.SplashScreen;
import com.elneren.calldatatracker.calllog.CallLogFragment;
import com.elneren.calldatatracker.calllog.MobileUsageFragment;
import com.elneren.calldatatracker.calllog.WifiFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void runBackgroundWorkInline() {
        // With this executor each AsyncTask's background step runs on the calling thread as soon
        // as it is executed, so a looper idle is enough to see its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void splashWithPermissionsGrantedOpensMainActivityAfterOneSecondAndFinishes() {
        // Granted before the activity is built so the splash sees them during onCreate.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // timed from onCreate, where the launch is posted
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();

        // A null last request shows the splash never asked for permissions it already had.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertOpensMainOnceAfterOneSecond(splash);
    }

    @Test
    public void splashWithoutPermissionsAsksForBothAndOpensMainActivityOnlyOnceAnsweredEitherWay() {
        // The same flow is run once with every permission granted and once with every one denied,
        // on a fresh splash each time.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            // setup() runs create through resume, so any permission request has been sent by the
            // time it returns.
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // every permission dialog the system was asked to show
            List<String> asked = new ArrayList<>();
            // Every started intent is drained and must be a permission dialog; names are pooled,
            // so one combined request or separate requests both pass.
            for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, i.getAction());
                asked.addAll(Arrays.asList(i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            }
            assertTrue(asked.toString(), asked.contains(Manifest.permission.READ_CALL_LOG));
            assertTrue(asked.toString(), asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

            // Five idle seconds show the one-second launch is not timed from creation while the
            // question is still open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull("nothing opens before the answer", shadowOf(splash).getNextStartedActivity());

            // The answer goes to the last request, with a result array the same length as the
            // permissions it named.
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, answer);
            // Delivering the result calls the activity's callback as the system would; from this
            // point the one-second wait must start.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            assertOpensMainOnceAfterOneSecond(splash);
        }
    }

    @Test
    public void eachBottomNavigationItemShowsItsScreenAndTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the initial fragment transaction commit before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(main, CallLogFragment.class, "Call log data");

        main.findViewById(R.id.action_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(main, WifiFragment.class, "Wi-Fi Data");

        main.findViewById(R.id.action_mobile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(main, MobileUsageFragment.class, "Mobile Data");

        // Switching back checks the first screen can be shown again, not only on start.
        main.findViewById(R.id.action_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertScreen(main, CallLogFragment.class, "Call log data");
    }

    /**
     * Splits the wait at 999 ms and 1 ms so the launch is pinned to exactly 1000 ms after the
     * starting point.
     */
    private static void assertOpensMainOnceAfterOneSecond(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // isFinishing turning true alongside the launch shows the splash called finish() when it
        // opened MainActivity.
        assertTrue(splash.isFinishing());
        // A further five seconds with no second launch guards against the launch being posted
        // twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("opened only once", shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A fragment that is merely added would fail isResumed, so this checks the screen is actually
     * live, not just attached.
     */
    private static void assertScreen(AppCompatActivity main, Class<? extends Fragment> screen, String title) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertEquals(screen, shown.getClass());
        assertTrue(shown.isResumed());
        assertEquals(title, main.getSupportActionBar().getTitle().toString());
    }
}
