/*
 * Tests the download manager screen under Robolectric by typing a URL and repeat count and
 * clicking the start button. The test then plays the download system by hand: it sets status and
 * sizes on ShadowDownloadManager requests, notifies per-download content URIs to report progress,
 * and broadcasts ACTION_DOWNLOAD_COMPLETE. The cases are a repeated run through progress,
 * completion, restart and cancel; a failed run that is counted once before the next starts; and
 * refusal of a bad URL or a missing write permission. setUp enqueues one download before the
 * screen exists, so the screen's own requests start at id 1.
 */
package com.norletor.bsptesttools.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.norletor.bsptesttools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTestActivityTest {

    /**
     * The destination check below expects this URL's file name under Download/DownloadManagerTest.
     */
    private static final String URL = "http://localhost/firmware/update.zip";

    private Application application;
    private DownloadManager downloadManager;
    private ActivityController<DownloadManagerTestActivity> controller;
    private DownloadManagerTestActivity activity;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        downloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        // A fresh host's first download gets id 0, which the screen reads as "no download".
        downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/host")));
        controller = Robolectric.buildActivity(DownloadManagerTestActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Fills both fields and clicks the one button, which starts a download when idle and cancels
     * while one runs.
     */
    private void start(String url, String repeatCount) {
        ((EditText) activity.findViewById(R.id.DownloadURL)).setText(url);
        ((EditText) activity.findViewById(R.id.RepeatCount)).setText(repeatCount);
        activity.findViewById(R.id.StartDownload).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void report(long id) {
        application.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Completion arrives only through this broadcast carrying the download id, and the looper run
     * delivers it to the screen's receiver.
     */
    private void complete(long id) {
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void repeatedDownloadShowsProgressRunsAgainAndCancels() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager shadowManager = shadowOf(downloadManager);

        start(URL, "2");
        assertEquals("Download in progress!", text(R.id.DownloadProgress));
        // Two requests: the one setUp enqueued and the screen's first run at id 1, so a repeat
        // count of 2 does not enqueue both runs at once.
        assertEquals(2, shadowManager.getRequestCount());
        DownloadManager.Request first = shadowManager.getRequest(1);
        assertEquals(URL, shadowOf(first).getUri().toString());
        // Compared by suffix because the external storage root depends on the host.
        String destination = new File(shadowOf(first).getDestination().getPath()).getPath();
        assertTrue(destination, destination.endsWith("/Download/DownloadManagerTest/update.zip"));

        shadowOf(first).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(first).setTotalSize(4_000_000);
        shadowOf(first).setBytesSoFar(1_000_000);
        // 1,000,000 of 4,000,000 bytes is 25.00%, and [2] is the number of runs left counting the
        // current one.
        report(1);
        assertTrue(text(R.id.DownloadProgress), text(R.id.DownloadProgress).startsWith("[2] Downloaded 25.00% ("));

        shadowOf(first).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A successful completion starts the next run as the third request, so the label resets
        // and the button still offers Cancel.
        complete(1);
        assertEquals(3, shadowManager.getRequestCount());
        assertEquals("Download in progress!", text(R.id.DownloadProgress));
        assertEquals("Cancel Download", text(R.id.StartDownload));

        // Clicking while a run is active cancels it and resets the button label to Start.
        activity.findViewById(R.id.StartDownload).performClick();
        assertEquals("Download cancelled!", text(R.id.DownloadProgress));
        assertEquals("Start Download", text(R.id.StartDownload));

        // Destroying the screen must leave no observer on the downloads URI.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(application.getContentResolver())
                .getContentObservers(Uri.parse("content://downloads/my_downloads")).isEmpty());
    }

    @Test
    public void failedRunCountsDownOnceAndStartsTheNext() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(URL, "2");
        // A failure seen through a change notification ends run 1 and enqueues run 2 straight
        // away, without waiting for the completion broadcast.
        shadowOf(shadowOf(downloadManager).getRequest(1)).setStatus(DownloadManager.STATUS_FAILED);
        report(1);
        DownloadManager.Request next = shadowOf(downloadManager).getRequest(2);
        assertNotNull(next);
        shadowOf(next).setStatus(DownloadManager.STATUS_PENDING);
        // Later notifications and the broadcast for the failed run change nothing more.
        report(1);
        complete(1);
        // The count is unchanged, so neither the repeated notification nor the broadcast for
        // failed id 1 enqueued another run.
        assertEquals(2, shadowOf(downloadManager).getRequestCount());

        shadowOf(next).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(next).setTotalSize(4_000_000);
        shadowOf(next).setBytesSoFar(2_000_000);
        report(2);
        // 2,000,000 of 4,000,000 bytes is 50.00%, and [1] shows the failed run was counted down
        // exactly once.
        assertTrue(text(R.id.DownloadProgress), text(R.id.DownloadProgress).startsWith("[1] Downloaded 50.00% ("));
    }

    @Test
    public void refusesAnInvalidUrlAndAsksForAMissingPermission() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the ftp URL is still refused with a message.
        start("ftp://localhost/update.zip", "1");
        assertEquals("Download URL is not valid!", text(R.id.DownloadProgress));

        shadowOf(application).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(URL, "1");
        assertEquals("Unable to obtain write permission!", text(R.id.DownloadProgress));
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // A count of 1 is setUp's request alone, so neither refused start enqueued anything.
        assertEquals(1, shadowOf(downloadManager).getRequestCount());

        // An empty repeat count runs once.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(URL, "");
        assertEquals("Download in progress!", text(R.id.DownloadProgress));
    }
}
