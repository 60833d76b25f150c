/*
 * Builds the library and a running service with ServiceTest.library, then places the 4x1, 4x2 and
 * 5x2 widgets under ids 1, 2 and 3 with place(). It checks that the widgets show the current song,
 * that the next, previous and play buttons on any widget act on the shared player, that a change
 * made from one widget shows on another, and that tapping the top area opens PTStartActivity. Each
 * wait uses host.runUntil, which limits it to five seconds.
 */
package com.dalnovan.planktone.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnovan.planktone.R;
import com.dalnovan.planktone.ShadowDeviceStorage;
import com.dalnovan.planktone.activities.PTStartActivity;
import com.dalnovan.planktone.services.PlayerServiceHost;
import com.dalnovan.planktone.services.ServiceTest;
import com.dalnovan.player.MusicPlaylist;
import com.dalnovan.player.SoundPlayer;
import com.dalnovan.player.SoundPlayer.PlayState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The three home-screen widgets, placed through Robolectric's widget host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class WidgetTest {

	/** Does the home screen's part: binds a widget of the provider, and Android sends it the update. */
	private static View place(Application app, ShadowAppWidgetManager widgets, Class<?> provider, int layout, int id) {
		// Registers the provider with its initial layout in the shadow manager, then binds the
		// given widget id to it.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, provider);
		info.initialLayout = layout;
		widgets.addInstalledProvider(info);
		widgets.bindAppWidgetId(id, info.provider);
		// The update broadcast is addressed to this provider and names only this id; idling the
		// main looper runs the provider's update before the view is read.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		shadowOf(Looper.getMainLooper()).idle();
		// The view the provider last pushed for this id, which the tests click and read.
		return widgets.getViewFor(id);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetsShowTheSongTheirButtonsActAndATapOpensTheProgram() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PlayerServiceHost host = ServiceTest.library(app);
		final SoundPlayer player = SoundPlayer.getInstance();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Distinct ids 1 to 3 keep each widget's view separate.
		View small = place(app, widgets, PlankToneWidget4x1.class, R.layout.plank_tone_widget4x1, 1);
		View wide = place(app, widgets, PlankToneWidget4x2.class, R.layout.plank_tone_widget4x2, 2);
		View big = place(app, widgets, PlankToneWidget5x2.class, R.layout.plank_tone_widget5x2, 3);
		String artist = MusicPlaylist.getInstance().getCurrentMusic().artist;
		// The small widget shows the title and artist on one line; a.wav is current right after
		// the scan.
		assertEquals("a.wav - " + artist, text(small, R.id.widget_title));

		// Clicking on the wide widget and then reading the big one shows that all placed widgets
		// are updated, not just the one that was clicked.
		wide.findViewById(R.id.widget_btn_next).performClick();
		host.runUntil(() -> "b.wav".equals(ServiceTest.current()), 5000);
		assertEquals("b.wav", text(big, R.id.widget_title));
		// The big widget gives the title a line of its own, and its artist line reads "Music - "
		// followed by the artist.
		assertEquals("Music - " + artist, text(big, R.id.widget_artist));
		big.findViewById(R.id.widget_btn_prev).performClick();
		host.runUntil(() -> "a.wav".equals(ServiceTest.current()), 5000);
		assertEquals("a.wav", text(wide, R.id.widget_title));
		// The player has not yet been started in this test, so play leads to PLAYING.
		small.findViewById(R.id.widget_btn_play).performClick();
		host.runUntil(() -> player.getState() == PlayState.PLAYING, 5000);

		// The started activity is read from the application's record of started intents.
		wide.findViewById(R.id.widget_top_layout).performClick();
		assertEquals(PTStartActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
