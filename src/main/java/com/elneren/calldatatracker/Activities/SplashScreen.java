package com.elneren.calldatatracker.Activities;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elneren.calldatatracker.MainActivity;
import com.elneren.calldatatracker.R;

/**
 * Launch screen that sizes the logo and checks call log and storage permissions on API 23 and
 * above. It opens MainActivity after a one second delay.
 */
public class SplashScreen extends AppCompatActivity {

    final Handler handler = new Handler();

    // Runnable handler to start activity
    Runnable launchRunnable = new Runnable() {

        @Override
        public void run() {
            navigateToMain();
        }
    };

    // Check Call logs and storage permission
    private boolean arePermissionsGranted() {

        int permissionCallLog = ContextCompat.checkSelfPermission(this, READ_CALL_LOG);
        int permissionStorage = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        return (permissionCallLog == PackageManager.PERMISSION_GRANTED)
                && (permissionStorage == PackageManager.PERMISSION_GRANTED);
    }

    // request permissions if not already granted
    private void requestAppPermissions() {

        // The request uses code 1, which is the only code onRequestPermissionsResult handles.
        final int PERMISSION_REQUEST_CODE = 1;

        String permission_READ_CALL_LOG = READ_CALL_LOG;
        // Both branches make the same call, asking for both permissions at once with code 1, since
        // the system cancels a second request made while the first is pending.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permission_READ_CALL_LOG)) {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{permission_READ_CALL_LOG, WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_CODE);

        } else {
            ActivityCompat
                    .requestPermissions(this,
                            new String[]{permission_READ_CALL_LOG, WRITE_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST_CODE);
        }

    }



    /**
     * finish() takes the splash off the back stack, so Back from MainActivity does not return
     * here.
     */
    public void navigateToMain(){

        Intent homeIntent = new Intent(SplashScreen.this, MainActivity.class);
        startActivity(homeIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        ImageView img = (ImageView) findViewById(R.id.imgLogo);


        //set WIDTH AND HEIGHT
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both sides use widthPixels, so the logo stays square at half the screen width. For
        // example, a 1080 px wide screen gives 540 x 540.
        lp.height = (int) (metrics.widthPixels * 0.5);
        lp.width = (int) (metrics.widthPixels * 0.5);
        img.setLayoutParams(lp);

        // For Android M or above
        // Check if call log and storage permissions are granted, then open the main screen else request permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean permissionsGranted = arePermissionsGranted();
            // Without the permissions, launch is deferred to onRequestPermissionsResult.
            if (permissionsGranted) {
                // our app has permissions.
                handler.postDelayed(launchRunnable, 1000);

            } else {

                requestAppPermissions();
            }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            handler.postDelayed(launchRunnable, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result is checked. Grant or denial both open the main screen
                // after the same one second delay, so the app proceeds either way.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    handler.postDelayed(launchRunnable, 1000);
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                    handler.postDelayed(launchRunnable, 1000);
                }
                break;
            }
        }
    }
}
