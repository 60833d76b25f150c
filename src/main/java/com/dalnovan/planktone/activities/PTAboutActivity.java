/*
 * The screen tracker is built from the application's shared analytics Tracker. Two rows start the
 * misc and licence activities. A screen view is reported each time the screen comes to the front.
 */
package com.dalnovan.planktone.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.AboutTracker;

/**
 * About screen, opened from the player's menu. It leads to the misc page (statistics opt-out) and
 * to the open source license page.
 */
public class PTAboutActivity extends PTBaseActivity {
    private AboutTracker aboutTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar must be turned off before setContentView; requesting a window feature
        // after the content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_activity_about);
        aboutTracker = new AboutTracker(this, ((PlankToneApplication) getApplication()).getTracker());

        findViewById(R.id.about_misc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PTAboutActivity.this, PTMiscActivity.class));
            }
        });
        findViewById(R.id.about_open_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PTAboutActivity.this, PTOpenSourceActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent here rather than in onCreate, so coming back from the misc or licence page counts
        // as a new view.
        aboutTracker.sendScreenView();
    }
}
