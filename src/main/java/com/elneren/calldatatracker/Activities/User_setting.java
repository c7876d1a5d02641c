/*
 * Lets the user type a data limit and choose GB or MB with a toggle. Each press of the button
 * saves 70% of that limit, expressed in MB, as an alert threshold string, along with the date in
 * dd.MM.yyyy form, both through PrefsHelper. Input that is not a whole number saves nothing.
 */
package com.elneren.calldatatracker.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class User_setting extends AppCompatActivity {
    Button setAlertButton;
    ToggleButton unitToggle;
    EditText dataLimitInput;
    String unit;
    int limit;
    private PrefsHelper preferences;

    private void bindViews() {
        setAlertButton = (Button) findViewById(R.id.btnsetalert);
        unitToggle = (ToggleButton) findViewById(R.id.tb1);
        dataLimitInput = (EditText) findViewById(R.id.edtdatalimit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        preferences = new PrefsHelper();

        bindViews();

        // The loaded value is not kept, so this call has no effect on what the screen shows.
        preferences.loadString(getApplicationContext(),"Daily_traffic_Data","");
        // The date is taken once, when the screen opens, and every later click reuses it.
        String today_date = new SimpleDateFormat("dd.MM.yyyy").format(Calendar.getInstance().getTime());
        setAlertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores 70% of the entered limit as the alert threshold
                try {
                    limit = Integer.parseInt(dataLimitInput.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // The toggle's current label picks the branch, and a label other than GB or MB,
                // ignoring case, saves nothing.
                unit = (String) unitToggle.getText();

                if (unit.equalsIgnoreCase("GB")) {
                    // For example, 2 GB becomes 2048 MB, and 70% of that, "1433 MB", is stored.
                    float getGbToMB = (int) limit * 1024;
                    // Multiplying by 0.7 and casting drops the fraction, which is how 1433.6
                    // becomes 1433.
                    int num_mb = (int) (getGbToMB * (float) (70.00f/100));
                    Log.e("Gb TO MB VAlue", "" + num_mb);
                    preferences.saveString(User_setting.this,"User_Data_limit_Alert",num_mb + " MB");
                    preferences.saveString(User_setting.this,"User_Data_Alert_date",today_date);
                }

                if (unit.equalsIgnoreCase("MB")) {
                    if (limit > 0) {
                        float num_mb = limit;
                        // The float product is truncated, so 100 MB gives 70, which is saved as
                        // "70 MB" with the toggle's label appended after a space.
                        int percentage_70 = (int) (num_mb * (float) (70.00f / 100));
                        Log.e("70% of number", "" + percentage_70);
                        StringBuilder sb = new StringBuilder();
                        sb.append(percentage_70 + " ").append(unitToggle.getText());
                        Log.e("result", "" + sb);

                        preferences.saveString(User_setting.this,"User_Data_limit_Alert",String.valueOf(sb));
                        preferences.saveString(User_setting.this,"User_Data_Alert_date",today_date);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
