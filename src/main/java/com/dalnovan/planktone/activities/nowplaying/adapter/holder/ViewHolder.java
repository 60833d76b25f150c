/*
 * Row holder for the now-playing list: the equalizer holder's views plus the drag handle and check
 * used in selection mode.
 */
package com.dalnovan.planktone.activities.nowplaying.adapter.holder;

import android.content.Context;
import android.view.View;

import com.dalnovan.planktone.activities.common.EqualizerHolder;

public class ViewHolder extends EqualizerHolder {

    public View editHandle;
    public View editCheck;

    public ViewHolder(Context context) {
        super(context);
    }
}
