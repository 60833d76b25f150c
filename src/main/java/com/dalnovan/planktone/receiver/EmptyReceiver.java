/*
 * Receives broadcasts and ignores them: onReceive has an empty body, so no work is done.
 */
package com.dalnovan.planktone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmptyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
