/*
 * Copies the opt-out flag from PreferenceStore into the check view's selected state. A tap on the
 * row toggles that state and the stored flag together.
 */
package com.dalnovan.planktone.activities.backup;

import android.app.Activity;
import android.view.View;

import com.dalnovan.common.utils.PreferenceStore;
import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

/**
 * Misc page: the "don't send statistics" switch, which every tracker reads before it sends a hit.
 */
public class StatsOptOutPage extends InputViewHelper {

    public View backArrow;
    public View doNotSendStatLayout;
    public View doNotSendStatCheck;
    private PreferenceStore prefs;

    public StatsOptOutPage(Activity activity, View rootView, String theme, String themePackage) {
        super(activity, rootView, theme, themePackage);
        // prefs must be set before initViews, which reads it at once; swapping these two lines
        // would hit a null.
        prefs = new PreferenceStore(activity);

        initViews();
    }

    public void initViews() {
        backArrow = findView(R.id.setting_actionbar_left_arrow);
        doNotSendStatLayout = findView(R.id.misc_do_not_send_stat_layout);
        doNotSendStatCheck = findView(R.id.misc_do_not_send_stat_check);

        doNotSendStatCheck.setSelected(prefs.isDoNotSendStat());
        doNotSendStatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is the working copy: the new value is shown first and
                // then saved, so the view and the preference change together.
                boolean doNotSend = !doNotSendStatCheck.isSelected();
                doNotSendStatCheck.setSelected(doNotSend);
                prefs.setDoNotSendStat(doNotSend);
            }
        });
    }
}
