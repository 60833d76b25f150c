package com.dalnovan.planktone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Starts the program as its host would (README: mvn -B test -Dtest=Launcher -Dmusic=DIR): the
 * music folder goes onto the device's storage, the user grants storage access, and PTStartActivity
 * runs; each screen the program opens is printed with the texts it shows. Kept out of the default
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceStorage.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		String music = System.getProperty("music");
		if (music != null && music.length() > 0) {
			Host.installMusic(new File(music));
		}
		print(Host.launch(Long.getLong("millis", 8000), Launcher::print));
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : Host.visibleTexts(activity)) {
			System.out.println("   " + text);
		}
	}
}
