package com.dalnovan.planktone.activities.common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.common.views.UrlImageView;
import com.dalnovan.planktone.R;
import com.dalnovan.player.visual.BarColors;

/**
 * Views of a song row: album art, title, artist, the mini EQ bars of the song's sound setting and
 * the menu button. The adapters fill the view fields when they inflate the row.
 */
public class EqualizerHolder {

	private static final int[] BAR_IDS = { R.id.mini_eq_bar1, R.id.mini_eq_bar2, R.id.mini_eq_bar3,
			R.id.mini_eq_bar4, R.id.mini_eq_bar5, R.id.mini_eq_bar6, R.id.mini_eq_bar7,
			R.id.mini_eq_bar8, R.id.mini_eq_bar9, R.id.mini_eq_bar10 };

	protected Context context;

	public UrlImageView albumArt;
	public TextView titleView;
	public TextView artistView;
	public View eqLayout;
	public View menuView;

	private View[] eqBars;
	private float eqBarLayoutHeight;

	public EqualizerHolder(Context context) {
		this.context = context;
		this.eqBarLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.list_item_eq_bar_layout_height);
	}

	/** Finds the ten bars (mini_eq_bar1..10, children of a LinearLayout) in the row. */
	public void bindEqBars(View row) {
		eqBars = new View[BAR_IDS.length];
		for (int i = 0; i < BAR_IDS.length; i++) {
			eqBars[i] = row.findViewById(BAR_IDS[i]);
		}
	}

	/** Shows the ten band levels (-10..10) as bar heights and colours. */
	public void setLevels(int[] levels) {
		BarColors.applyBarColors(context, levels, eqBars, eqBarLayoutHeight);
	}
}
