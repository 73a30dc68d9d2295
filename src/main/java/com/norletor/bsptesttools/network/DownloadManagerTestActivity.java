/*
 * Runs a download through the system DownloadManager a chosen number of times in a row and shows
 * the progress, the transfer rate and the outcome of each run. The start button reads the repeat
 * count and enqueues one download. A content observer on the downloads provider then re-queries
 * the status on every change, and the completion broadcast ends each run and counts it down. The
 * fields are shared by the button handlers, the observer and the receiver, which all run on the
 * main thread. A downloadRefid of 0 means no download is active, and enqueueDownload refuses to
 * start while it is non-zero.
 */
package com.norletor.bsptesttools.network;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norletor.bsptesttools.R;

import java.io.File;

public class DownloadManagerTestActivity extends AppCompatActivity {

    private String TAG = DownloadManagerTestActivity.class.getSimpleName();

    private DownloadManager downloadManager = null;
    /**
     * Id returned by DownloadManager.enqueue for the active run; 0 marks that nothing is active.
     */
    private long downloadRefid = 0;
    private Uri downloadUri;
    /**
     * Stamped at each enqueue, so the rate covers only the current run; cancelDownload resets it
     * to 0.
     */
    private long downloadStartTimeMS = 0;
    /**
     * Latest rate sampled while the download was running; the completion message reuses this value
     * rather than computing a final one.
     */
    private double transferRateBytePerSecond ;

    /**
     * Runs still to do, including the current one, and shown as the [n] prefix; it counts down as
     * runs end.
     */
    private int downloadRemainingRepeatCount = 1;
    private BroadcastReceiver onDownloadComplete;
    private DownloadObserver downloadObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager_test);

        setupDownloadManager();
        setupDownloadProgressMonitor();
        setupButtonHandlers();
    }

    /**
     * Called with true by the completion receiver and with false by the observer. A successful
     * status therefore only updates the view on the broadcast path, while the removal and requeue
     * of a stalled run only happen on the observer path.
     */
    private void updateDownloadStatus(boolean updateViewElements) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadRefid);
        Cursor cursor = downloadManager.query(query);
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            Log.d(TAG, String.format("queryDownloadStatus downloadId %d does not exist", downloadRefid));
        } else {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                if (updateViewElements) {
                    Log.d(TAG, String.format("queryDownloadStatus downloadId %d completed", downloadRefid));
                    markDownloadProgressAsCompleted(transferRateBytePerSecond);
                }
            }
            else if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                double downloadedBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                double totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Bytes per millisecond times 1000 gives bytes per second; e.g. 5,000,000 bytes
                // after 2000 ms gives 2,500,000, which is divided by 1,000,000 below to show
                // 2.500.
                transferRateBytePerSecond = downloadedBytes / (System.currentTimeMillis() - downloadStartTimeMS) * 1000;
                TextView textView = ((TextView) findViewById(R.id.DownloadProgress));
                // With 5,000,000 of 20,000,000 bytes done, the percentage shown is 25.00%.
                textView.setText(String.format("[%d] Downloaded %4.2f%% (%4.3f MiB/sec)",
                        downloadRemainingRepeatCount, (float) (downloadedBytes/totalSize*100), (float) transferRateBytePerSecond/1000000));
            } else {
                String msg = "Unknown";
                switch (downloadStatus) {
                    case DownloadManager.STATUS_PENDING:
                        msg = "Download pending!";
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        msg = "Download paused!";
                        break;
                    case DownloadManager.STATUS_FAILED:
                        msg = "Download failed!";
                        break;
                }
                TextView textView = ((TextView) findViewById(R.id.DownloadProgress));
                textView.setText(String.format("[%d] %s", downloadRemainingRepeatCount, msg));
                Log.e(TAG, String.format("[%d] %s", downloadRemainingRepeatCount, msg));

                // A pending download does not use up a repeat. Paused, failed and unrecognised
                // statuses seen by the observer drop the download, count down once and try the
                // next run; the completion broadcast counts down by itself.
                if (downloadStatus != DownloadManager.STATUS_PENDING && !updateViewElements) {
                    downloadManager.remove(downloadRefid);
                    // Cleared before the requeue because enqueueDownload returns early while an id
                    // is still set.
                    downloadRefid = 0;
                    enqueueDownloadAgainIfNeeded();
                }
            }
        }
        cursor.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity removes the active download; the repeat count is not reset, but
        // with the id cleared no further run starts until start is tapped again.
        cancelDownload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in setupDownloadManager and setupDownloadProgressMonitor.
        unregisterReceiver(onDownloadComplete);
        getContentResolver().unregisterContentObserver(downloadObserver);
    }

    private void setupDownloadProgressMonitor() {
        Uri uri = Uri.parse("content://downloads/my_downloads");

        // The handler on the main looper makes onChange run on the main thread, where it can
        // update views and share fields with the receiver.
        downloadObserver = new DownloadObserver(new Handler(getMainLooper()));
        // Passing true also reports changes to URIs below this one, such as individual download
        // rows.
        getContentResolver().registerContentObserver(uri, true, downloadObserver);
    }

    public class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateDownloadStatus(false);
        }
    }

    private void setupDownloadManager() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        IntentFilter downloadManagerIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        onDownloadComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Defaults to -1 when the extra is missing, so such an intent matches no active
                // id.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Ignores completions of other downloads and of runs already removed, since a
                // removed run's id was replaced by 0.
                if (downloadRefid != id) return;

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    Log.d(TAG, String.format("Receive DownloadManager.ACTION_DOWNLOAD_COMPLETE intent for downloadId %d", downloadRefid));
                    updateDownloadStatus(true);
                    // The id is cleared after the status update, which needs it for the query, and
                    // before the requeue, which needs it to be 0.
                    downloadRefid = 0;
                    enqueueDownloadAgainIfNeeded();
                }
            }
        };
        registerReceiver(onDownloadComplete , downloadManagerIntentFilter);
    }

    private void enqueueDownloadAgainIfNeeded() {
        // Decrements before the check, so a count of 3 gives runs shown as [3], [2] and [1], and a
        // count of 0 or 1 stops after the first run.
        downloadRemainingRepeatCount--;
        if (downloadRemainingRepeatCount > 0) {
            enqueueDownload();
        }
    }

    private void setupButtonHandlers() {
        findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.StartDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a run cancels it and reloads the count without restarting, so the
                // next tap begins a fresh series.
                if (downloadRefid != 0) {
                    cancelDownload();
                    initializeDownloadRepeatCount();
                } else {
                    initializeDownloadRepeatCount();
                    enqueueDownload();
                }
            }
        });
    }

    private void cancelDownload() {
        // No-op when nothing is active, which makes the call from onPause harmless.
        if (downloadRefid == 0) return;

        downloadManager.remove(downloadRefid);
        downloadRefid = 0;
        downloadStartTimeMS = 0;
        TextView textView = ((TextView) findViewById(R.id.DownloadProgress));
        textView.setText("Download cancelled!");
        ((Button) findViewById(R.id.StartDownload)).setText("Start Download");
    }

    private void enqueueDownload() {
        if (downloadRefid != 0) return;

        // When the permission is missing, the helper asks for it and this attempt ends; a later
        // tap sees the result.
        if (!isStoragePermissionGranted()) {
            TextView textView = ((TextView) findViewById(R.id.DownloadProgress));
            textView.setText("Unable to obtain write permission!");
            return;
        }

        downloadUri = Uri.parse(((EditText)findViewById(R.id.DownloadURL)).getText().toString());
        downloadStartTimeMS = System.currentTimeMillis();
        try {
            // The Request constructor throws IllegalArgumentException for a URI that is not http
            // or https, which the catch below reports.
            DownloadManager.Request request = new DownloadManager.Request(downloadUri)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle("Downloading Example FW")
                    .setDescription("Downloading Example FW")
                    .setVisibleInDownloadsUi(true);

            File destinationFile = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/DownloadManagerTest/update.zip");
            // Deletes the previous run's file so each run requests the same destination path.
            if (destinationFile.exists()) {
                destinationFile.delete();
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/DownloadManagerTest/update.zip");

            downloadRefid = downloadManager.enqueue(request);

            TextView textView = ((TextView) findViewById(R.id.DownloadProgress));
            textView.setText("Download in progress!");
            ((Button) findViewById(R.id.StartDownload)).setText("Cancel Download");
        } catch (IllegalArgumentException ex) {
            TextView textView = ((TextView) findViewById(R.id.DownloadProgress));
            textView.setText("Download URL is not valid!");
        }
    }

    private void markDownloadProgressAsCompleted(double transferRateBytePerSecond) {
        TextView textView = ((TextView) findViewById(R.id.DownloadProgress));
        // Called before the countdown, so the prefix still shows the number of the run that just
        // finished.
        String msg = String.format("[%d] Download Completed! (%4.3f MiB/sec)", downloadRemainingRepeatCount, (float) transferRateBytePerSecond/1000000);
        textView.setText(msg);
        Log.d(TAG, msg);

        ((Button) findViewById(R.id.StartDownload)).setText("Start Download");
    }

    private void initializeDownloadRepeatCount() {
        try {
            // Surrounding whitespace or a sign other than a leading minus makes parseInt throw,
            // which falls back to 1.
            downloadRemainingRepeatCount =
                    Integer.parseInt(((EditText) findViewById(R.id.RepeatCount)).getText().toString());
        } catch (NumberFormatException ex) {
            downloadRemainingRepeatCount = 1;
        }
        // Empty, non-numeric and negative input becomes 1. Zero is kept and still yields one run,
        // since start enqueues before any countdown.
        if (downloadRemainingRepeatCount < 0) {
            downloadRemainingRepeatCount = 1;
        }
    }

    private boolean isStoragePermissionGranted() {
        // Runtime permission checks exist from API 23 (M); request code 1 identifies the request
        // in the permission result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

}
