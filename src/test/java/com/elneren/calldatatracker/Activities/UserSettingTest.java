/*
 * Drives the data-limit flow end to end under Robolectric. The network stats screen's settings
 * item fires a custom action that must resolve to User_setting. That screen, built from the same
 * intent, is then fed limits through its text field and unit toggle. Each click of its alert
 * button should store 70% of the limit and today's date in default shared preferences, or store
 * nothing for unusable input.
 */
package com.elneren.calldatatracker.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.elneren.calldatatracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The Set Data Limit screen's settings item and the User_setting screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingTest {
    @Test
    public void optionsItemOpensUserSettingWhichSavesSeventyPercentOfAGigabyteOrPositiveMegabyteLimit() {
        NetworkStatActivtiy list = Robolectric.buildActivity(NetworkStatActivtiy.class).setup().get();
        // Idling the main looper first lets the activity finish creating its options menu before
        // an item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // clickMenuItem selects the item whose id is 1.
        shadowOf(list).clickMenuItem(1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.antivirus.networkstat.ACTION_EDIT_PREFERENCESS", intent.getAction());
        // Resolving through the package manager checks that the manifest maps this action to
        // User_setting, not just that some intent was sent.
        assertEquals(User_setting.class.getName(), list.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        User_setting setting = Robolectric.buildActivity(User_setting.class, intent).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setting);
        EditText limit = (EditText) setting.findViewById(R.id.edtdatalimit);
        ToggleButton unit = (ToggleButton) setting.findViewById(R.id.tb1);
        limit.setText("1000");
        setting.findViewById(R.id.btnsetalert).performClick();
        // With the toggle off the number is megabytes: 1000 × 0.7 = 700.
        assertEquals("700 MB", prefs.getString("User_Data_limit_Alert", null));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), prefs.getString("User_Data_Alert_date", null));

        unit.setChecked(true);
        limit.setText("2");
        setting.findViewById(R.id.btnsetalert).performClick();
        // With the toggle on the number is gigabytes: 2 × 1024 = 2048 MB, × 0.7 = 1433.6, stored
        // as 1433, so the fraction is dropped.
        assertEquals("1433 MB", prefs.getString("User_Data_limit_Alert", null));

        // Clearing first means the absence checks below prove that none of the following inputs
        // wrote anything.
        prefs.edit().clear().commit();
        unit.setChecked(false);
        // Empty text, non-numeric text and zero are each submitted in turn.
        for (String text : new String[]{"", "abc", "0"}) {
            limit.setText(text);
            setting.findViewById(R.id.btnsetalert).performClick();
        }
        assertFalse(prefs.contains("User_Data_limit_Alert"));
        assertFalse(prefs.contains("User_Data_Alert_date"));
    }
}
