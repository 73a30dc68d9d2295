/*
 * Drives the main menu activity under Robolectric. Each test button is clicked in turn, the
 * activity it started is read back from the shadow and compared by class name, and Quit is clicked
 * last.
 */
package com.norletor.bsptesttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norletor.bsptesttools.PowerManagement.PowerManagementTestActivity;
import com.norletor.bsptesttools.TouchSystem.TouchSystemTestMainActivity;
import com.norletor.bsptesttools.network.DownloadManagerTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BSPTestToolsMainActivityTest {

    @Test
    public void testButtonsStartTheirScreensAndQuitFinishesTheMenu() {
        // setup runs create, start and resume, so the buttons exist with their click listeners
        // before the first click.
        BSPTestToolsMainActivity menu = Robolectric.buildActivity(BSPTestToolsMainActivity.class).setup().get();

        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // from the click just before it.
        menu.findViewById(R.id.DownloadManagerTestsButton).performClick();
        assertEquals(DownloadManagerTestActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.PowerManagementTestsButton).performClick();
        assertEquals(PowerManagementTestActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.TouchSystemTestsButton).performClick();
        assertEquals(TouchSystemTestMainActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Quit starts nothing; isFinishing being true shows that it called finish on the menu
        // itself.
        menu.findViewById(R.id.QuitButton).performClick();
        assertTrue(menu.isFinishing());
    }
}
