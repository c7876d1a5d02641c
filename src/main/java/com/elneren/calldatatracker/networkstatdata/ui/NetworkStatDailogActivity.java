/*
 * Shows a small screen with three buttons. Each one cancels notification id 1 and closes this
 * screen. One button then opens the system settings, one only closes, and one also stores "true"
 * under the notificationoff preference.
 */
package com.elneren.calldatatracker.networkstatdata.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.elneren.calldatatracker.R;
import com.elneren.calldatatracker.classes.PrefsHelper;

public class NetworkStatDailogActivity extends Activity {
    private Button switchOffButton,stopAlertButton,okButton;
    /**
     * Kept so the listeners below can start activities and write preferences.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.networkstatdailogactivity);
        switchOffButton=(Button) findViewById(R.id.btnSwitchOffNetwork);
        switchOffButton.setOnClickListener(switchOffListener);
        stopAlertButton=(Button) findViewById(R.id.btnStopAlert);
        stopAlertButton.setOnClickListener(stopAlertListener);
        okButton=(Button) findViewById(R.id.btnOKnetworkstat);
        okButton.setOnClickListener(okListener);
    }
    /**
     * The settings screen is started after finish(). finish only marks the activity to close, so
     * the start still runs, and any exception thrown while starting is ignored.
     */
    private View.OnClickListener switchOffListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotificationManager systemService =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            systemService.cancel(1);
            finish();
            try {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
            catch (Exception e){

            }
            finish();

        }
    };
    /**
     * Closes this screen and dismisses notification id 1 without changing any preference.
     */
    private View.OnClickListener okListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotificationManager systemService =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            systemService.cancel(1);
            finish();
            try{
                finish();}
            catch (Exception e){

            }
        }
    };
    /**
     * The "true" stored here is the value the editor's limit and reset buttons set back to
     * "false".
     */
    private View.OnClickListener stopAlertListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new PrefsHelper().saveString(context,"notificationoff","true");
            NotificationManager systemService =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            systemService.cancel(1);
            finish();
        }
    };
}
