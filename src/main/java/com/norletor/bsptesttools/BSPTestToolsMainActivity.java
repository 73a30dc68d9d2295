/*
 * Shows the test app's top-level menu. onCreate inflates the layout and then wires four buttons:
 * three each open a separate test activity through an explicit Intent, and the Quit button closes
 * this menu.
 */
package com.norletor.bsptesttools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norletor.bsptesttools.PowerManagement.PowerManagementTestActivity;
import com.norletor.bsptesttools.TouchSystem.TouchSystemTestMainActivity;
import com.norletor.bsptesttools.network.DownloadManagerTestActivity;

public class BSPTestToolsMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsptest_tools_main);

        // Runs after setContentView because findViewById only searches the inflated layout; an id
        // missing from that layout would return null and throw when its listener is set.
        setupButtonHandlers();
    }

    //================================================================
    // Internal Methods
    //================================================================

    void setupButtonHandlers()
    {
        findViewById(R.id.QuitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish closes only this menu activity; it does not stop any test activity that
                // was started from here.
                BSPTestToolsMainActivity.this.finish();
            }
        });

        findViewById(R.id.DownloadManagerTestsButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Naming the target class makes this an explicit Intent, so the launched screen is
                // fixed in code and must be declared in the app manifest.
                Intent intent = new Intent(BSPTestToolsMainActivity.this, DownloadManagerTestActivity.class);
                BSPTestToolsMainActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.PowerManagementTestsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BSPTestToolsMainActivity.this, PowerManagementTestActivity.class);
                BSPTestToolsMainActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.TouchSystemTestsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BSPTestToolsMainActivity.this, TouchSystemTestMainActivity.class);
                BSPTestToolsMainActivity.this.startActivity(intent);
            }
        });
    }
}
