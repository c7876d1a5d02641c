/*
 * Tests the usage alert on the lo row of the interface stats provider. Each traffic test first
 * broadcasts UPDATE, sets a limit relative to current usage, pushes loopback traffic and
 * broadcasts again. It then checks the stored NotificationLevel and notification id 1. The screen
 * test posts id 1 itself, then expects each of the three buttons to cancel it and finish the
 * screen.
 */
package com.elneren.calldatatracker.networkstatdata;

import static com.elneren.calldatatracker.networkstatdata.DataLimitTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.networkstatdata.ui.NetworkStatDailogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The usage alert: its notification, raised by loopback traffic, and the alert screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    final Context context = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @Test
    public void trafficToTheLimitRaisesLevelAndPostsNotificationOpeningAlertScreenUnlessAlertsAreOff() throws Exception {
        // This first update creates the lo row, so value() and set() below can find it.
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        set("lo", "BytesTransmissionLimit", value("lo", "BytesReceived") + value("lo", "BytesSent") + 100_000);
        prefs().edit().putString("notificationoff", "true").commit();
        // 300,000 bytes over loopback add 600,000 to received plus sent, far past the 100,000
        // bytes of headroom, so the level reaches 2. With notificationoff set to "true", no
        // notification is posted.
        traffic(300_000);
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        assertEquals(2, value("lo", "NotificationLevel"));
        assertNull(shadowOf(notifications).getNotification(1));

        // Once alerts are back on, a small further update posts id 1. Its content intent must open
        // NetworkStatDailogActivity.
        prefs().edit().putString("notificationoff", "false").commit();
        traffic(1000);
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(NetworkStatDailogActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void trafficPastTheWarningThresholdRaisesLevelOneAndPostsTheNotification() throws Exception {
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        // 4,250,000 bytes through loopback count twice, received and sent: about 85% of the limit
        set("lo", "BytesTransmissionLimit", (value("lo", "BytesReceived") + value("lo", "BytesSent") + 8_500_000) * 100 / 85);
        traffic(4_250_000);
        context.sendBroadcast(new Intent(UPDATE));
        idle();
        // The level is 1 rather than the 2 seen in the first test, because usage stays below the
        // limit.
        assertEquals(1, value("lo", "NotificationLevel"));
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void alertScreenButtonsCancelNotificationAndCloseAfterOpeningSettingsOrStoppingAlerts() {
        NetworkStatDailogActivity screen = open();
        screen.findViewById(R.id.btnSwitchOffNetwork).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertClosedWithoutNotification(screen);

        screen = open();
        screen.findViewById(R.id.btnStopAlert).performClick();
        // The stop-alert button stores notificationoff as the string "true", the same form the
        // other tests write.
        assertEquals("true", prefs().getString("notificationoff", null));
        assertClosedWithoutNotification(screen);

        screen = open();
        screen.findViewById(R.id.btnOKnetworkstat).performClick();
        assertClosedWithoutNotification(screen);
    }

    private NetworkStatDailogActivity open() {
        // Posting id 1 first lets each button's cancellation be seen as the notification being
        // gone.
        notifications.notify(1, new Notification.Builder(context).setSmallIcon(R.mipmap.app_icon).build());
        return Robolectric.buildActivity(NetworkStatDailogActivity.class).setup().get();
    }

    private void assertClosedWithoutNotification(NetworkStatDailogActivity screen) {
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
