/*
 * After the base constructor stores the activity and root view, initViews finds the back arrow. It
 * then joins the licence texts from a string array into the text view.
 */
package com.dalnovan.planktone.activities.backup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.common.view.InputViewHelper;
import com.dalnovan.planktone.R;

/**
 * Licence page: lists the libraries the program uses, each with its licence.
 */
public class OpenSourcePage extends InputViewHelper {

    public View backArrow;
    public TextView licenseText;

    public OpenSourcePage(Activity activity, View rootView, String theme, String themePackage) {
        super(activity, rootView, theme, themePackage);

        initViews();
    }

    public void initViews() {
        backArrow = findView(R.id.setting_actionbar_left_arrow);
        licenseText = (TextView) findView(R.id.opensource_license_txt);

        String[] licenses = context.getResources().getStringArray(R.array.settings_opensource_licenses);
        // Entries are separated by one blank line; an empty array leaves the text empty.
        licenseText.setText(TextUtils.join("\n\n", licenses));
    }
}
