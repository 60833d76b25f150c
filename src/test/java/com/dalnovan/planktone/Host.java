package com.dalnovan.planktone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovan.planktone.activities.PTStartActivity;
import com.dalnovan.planktone.billing.BillingTestSupport;
import com.dalnovan.planktone.services.PlayerServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The host's part for the launcher, as Android does it for the program: the music on the mounted
 * storage (with @Config(shadows = ShadowDeviceStorage.class)), the user granting storage access,
 * the store's billing service, the player service (PlayerServiceHost), and each activity the
 * program starts brought up in turn.
 */
public final class Host {

	private static ActivityController<? extends Activity> current;

	private Host() {
	}

	/** Copies a folder of music into the emulated external storage, as a user puts files on it. */
	public static void installMusic(File from) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File to = new File(Environment.getExternalStorageDirectory(), "Music");
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * The device as the program finds it: storage mounted, storage access granted, and a fresh store
	 * stand-in (nothing owned), which is returned.
	 */
	public static BillingTestSupport.StoreService device(Application application) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(application).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return BillingTestSupport.install(application);
	}

	/**
	 * Starts the program from its launcher activity and runs it for the given time, telling
	 * onLeave of each screen as the program moves on from it; returns the screen on top at the end.
	 */
	public static Activity launch(long millis, Consumer<Activity> onLeave) throws Exception {
		device(RuntimeEnvironment.getApplication());
		PlayerServiceHost service = PlayerServiceHost.install(RuntimeEnvironment.getApplication());
		current = Robolectric.buildActivity(PTStartActivity.class).setup();
		long end = System.currentTimeMillis() + millis;
		service.runUntil(() -> {
			Intent next = shadowOf(current.get()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				onLeave.accept(current.get());
				current = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
			}
			return System.currentTimeMillis() >= end;
		}, millis + 1000);
		return current.get();
	}

	/** The texts a person sees on the activity's screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
