/*
 * Shows the misc page by handing the layout's root view to StatsOptOutPage together with the
 * stored theme and theme package. Each resume sends a screen view to the tracker.
 */
package com.dalnovan.planktone.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.planktone.PlankToneApplication;
import com.dalnovan.planktone.R;
import com.dalnovan.planktone.activities.backup.StatsOptOutPage;
import com.dalnovan.planktone.activities.common.PTBaseActivity;
import com.dalnovan.planktone.analytics.screen.MiscTracker;

/**
 * Misc page, opened from the About screen; StatsOptOutPage builds its views with the current
 * theme, and the back arrow closes the activity.
 */
public class PTMiscActivity extends PTBaseActivity {
    private final String pageName = "About";

    private PreferenceStore preferences;
    private StatsOptOutPage miscPresenter;
    private MiscTracker miscTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because a window feature must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pt_activity_misc);
        miscTracker = new MiscTracker(this, ((PlankToneApplication)getApplication()).getTracker());

        preferences = new PreferenceStore(this);
        miscPresenter = new StatsOptOutPage(
                this,
                findViewById(R.id.root_view),
                preferences.getCurrentTheme(),
                preferences.getCurrentThemePackage());
        miscPresenter.backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on each resume, so returning to this page counts as a new screen view.
        miscTracker.sendScreenView();
    }
}
