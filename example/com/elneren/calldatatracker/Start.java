/*
 * Runs the app once on a simulated device and prints what MainActivity shows. Each step needs the
 * one before it: SplashScreen must have answered its permission request and started the next
 * activity before MainActivity is built from that intent. The title, the three counters, each call
 * row and a summary line are printed in that order.
 */
package com.elneren.calldatatracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elneren.calldatatracker.Activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/**
 * Starts the app as its users do, with Robolectric as the device: the launcher opens SplashScreen,
 * the user grants what it asks for, and MainActivity's first screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // The device runs the app's background tasks; here they run in turn on the main thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Null when SplashScreen asked for no permission, and then the grant step is skipped.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            // Grants the permissions in the shadow application first, so checks made while the
            // result is handled already see them granted.
            shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
            // Delivers the answer that the system would send once the user allows the request.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Advances the paused main looper's clock by one second, so work that SplashScreen posted
        // with a delay of up to that long runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs whatever MainActivity's setup posted to the main looper, so the views hold their
        // loaded values before they are printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        System.out.println("Outgoing: " + text(activity, R.id.txtOUTGOINGCall));
        System.out.println("Incoming: " + text(activity, R.id.txtIncomingCall));
        System.out.println("Calls: " + text(activity, R.id.txtTotalCalls));
        ListView calls = (ListView) activity.findViewById(R.id.allloglist);
        for (int i = 0; i < calls.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            View row = calls.getAdapter().getView(i, null, calls);
            System.out.println(((TextView) row.findViewById(R.id.nameTV)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.durationTV)).getText());
        }
        // The visibility of the nothing-found layout, not the adapter count, chooses which summary
        // line is printed.
        boolean empty = activity.findViewById(R.id.layoutNothingFound).getVisibility() == View.VISIBLE;
        System.out.println(empty ? "Nothing found in the call log" : calls.getAdapter().getCount() + " calls listed");
    }

    /**
     * The id must belong to a TextView, or the cast throws ClassCastException.
     */
    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
