/*
 * Common base of the application's plain activities; it adds nothing to Activity.
 */
package com.dalnovan.planktone.activities.common;

import android.app.Activity;

public class PTBaseActivity extends Activity {
}
