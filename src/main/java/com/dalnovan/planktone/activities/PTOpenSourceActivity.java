/*
 * Shows the open-source license page through OpenSourcePage, built on the layout's root view with
 * the stored theme and theme package. Its back arrow closes the activity, and each resume reports
 * a screen view.
 */
package com.dalnovan.planktone.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.backup.OpenSourcePage;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.OpenSourcePageTracker;

public class PTOpenSourceActivity extends PTBaseActivity {
    private final String pageName = "OpenSourceLicense";
    private PreferenceStore preferences;
    private OpenSourcePage licensePresenter;
    private OpenSourcePageTracker licenseTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_activity_opensource_license);

        preferences = new PreferenceStore(this);
        licensePresenter = new OpenSourcePage(
                this,
                findViewById(R.id.root_view),
                preferences.getCurrentTheme(),
                preferences.getCurrentThemePackage());
        licensePresenter.backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created at the end of onCreate, which is still before onResume first uses it.
        licenseTracker = new OpenSourcePageTracker(this, ((PlankToneApplication) getApplication()).getTracker());
    }

    @Override
    protected void onResume() {
        super.onResume();
        licenseTracker.sendScreenView();
    }
}
