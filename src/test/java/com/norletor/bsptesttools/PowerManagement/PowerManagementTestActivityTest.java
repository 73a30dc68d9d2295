/*
 * Checks the power management screen's sleep button under both permission states. When the
 * permission is granted, the status label reads Success!. When it is missing, the label reports
 * failure and the activity requests exactly that permission.
 */
package com.norletor.bsptesttools.PowerManagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.norletor.bsptesttools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PowerManagementTestActivityTest {

    /**
     * Used by name both to grant the permission and to compare the requested list.
     */
    private static final String DEVICE_POWER = "android.permission.DEVICE_POWER";

    /**
     * Clicks Sleep and returns the status label text the click leaves behind, so each test checks
     * only what the screen shows.
     */
    private String sleep(PowerManagementTestActivity activity) {
        activity.findViewById(R.id.SleepButton).performClick();
        return ((TextView) activity.findViewById(R.id.SleepStatusLabel)).getText().toString();
    }

    @Test
    public void sleepSucceedsWithThePermission() {
        // Granted on the application, whose shadow answers the screen's permission check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DEVICE_POWER);
        PowerManagementTestActivity activity = Robolectric.buildActivity(PowerManagementTestActivity.class).setup().get();
        assertEquals("Success!", sleep(activity));
    }

    @Test
    public void sleepAsksForAMissingPermission() {
        // Without a grant the check fails, so the click reports failure and leaves a permission
        // request that the shadow records as the last one.
        PowerManagementTestActivity activity = Robolectric.buildActivity(PowerManagementTestActivity.class).setup().get();
        assertEquals("Unable to obtain permission", sleep(activity));
        assertEquals(Arrays.asList(DEVICE_POWER),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }
}
