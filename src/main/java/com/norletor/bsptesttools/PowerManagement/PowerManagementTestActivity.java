/*
 * Provides a test screen that tries to put the device to sleep on demand. The Sleep button calls
 * putAndroidToSleep, which first checks the DEVICE_POWER permission and then calls
 * PowerManager.goToSleep through reflection. Every outcome is shown in a status label, and each
 * reflection failure also goes to the debug log with its own message. The Back button just
 * finishes the activity.
 */
package com.norletor.bsptesttools.PowerManagement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norletor.bsptesttools.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PowerManagementTestActivity extends AppCompatActivity {

    private String TAG = PowerManagementTestActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_mgmt_main);

        setupButtonHandlers();
    }

    /**
     * Every outcome of putAndroidToSleep reports through here; the label is looked up again on
     * each call rather than kept in a field.
     */
    void updateSleepStatusLabel(String statusText) {
        TextView sleepStatusLabel = (TextView) findViewById(R.id.SleepStatusLabel);
        sleepStatusLabel.setText(statusText);
    }

    void putAndroidToSleep() {
        // On Android M and later a failed check also starts a permission request, so the first tap
        // only asks; sleep can be tried only on a later tap.
        if (!isDevicePowerPermissionGranted()) {
            updateSleepStatusLabel("Unable to obtain permission");
            return;
        }

        Context context = getApplicationContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Call PowerManager.goToSleep through reflection
        try {
            // goToSleep is found by name at run time; if the lookup fails, NoSuchMethodException
            // is caught below and shown in the label.
            Class<?> c = Class.forName("android.os.PowerManager");
            Method m1 = c.getMethod("goToSleep", long.class);
            // The current uptime is passed as the single long argument; an exception thrown inside
            // goToSleep itself comes back wrapped as InvocationTargetException.
            m1.invoke(pm, SystemClock.uptimeMillis());
            // Reached only if invoke returns normally.
            updateSleepStatusLabel("Success!");
        }
        catch (ClassNotFoundException e) {
            Log.d(TAG, String.format("putAndroidToSleep: ClassNotFoundException: %s", e.getMessage()));
            updateSleepStatusLabel("ClassNotFoundException!");
        }
        catch (NoSuchMethodException e) {
            Log.d(TAG, String.format("putAndroidToSleep: NoSuchMethodException: %s", e.getMessage()));
            updateSleepStatusLabel("NoSuchMethodException!");
        }
        catch (IllegalAccessException e) {
            Log.d(TAG, String.format("putAndroidToSleep: IllegalAccessException: %s", e.getMessage()));
            updateSleepStatusLabel("IllegalAccessException!");
        }
        catch (InvocationTargetException e) {
            Log.d(TAG, String.format("putAndroidToSleep: InvocationTargetException: %s", e.getMessage()));
            updateSleepStatusLabel("InvocationTargetException!");
        }
    }

    private void setupButtonHandlers() {
        findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerManagementTestActivity.this.finish();
            }
        });

        findViewById(R.id.SleepButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Putting Android to Sleep");
                putAndroidToSleep();
            }
        });
    }

    private boolean isDevicePowerPermissionGranted() {
        // Below M, this method never checks a runtime permission and always reports it as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionGranted = checkSelfPermission("android.permission.DEVICE_POWER");
            if (permissionGranted != PackageManager.PERMISSION_GRANTED) {
                // The request runs asynchronously, so this returns false right away and the caller
                // shows the failure message for the current tap.
                ActivityCompat.requestPermissions(this, new String[] {"android.permission.DEVICE_POWER"}, 1);
                return false;
            }
        }
        return true;
    }
}
