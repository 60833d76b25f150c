package com.dalnovan.planktone.services;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalnovan.player.SoundPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test-only: does Android's part for the player service under Robolectric, which records bind and
 * start calls but creates no service. When the program starts or binds PlankTonePlayerService,
 * the host creates it (onCreate) before the connection callback runs, and hands the service's own
 * binder to every connection, as the system does for a same-process service.
 */
public final class PlayerServiceHost {

	private final Application application;
	private final ServiceController<PlankTonePlayerService> controller;
	private final ComponentName component;
	private boolean created;

	private PlayerServiceHost(Application application) {
		this.application = application;
		Intent intent = new Intent(application, PlankTonePlayerService.class);
		component = intent.getComponent();
		controller = Robolectric.buildService(PlankTonePlayerService.class, intent);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component,
				controller.get().onBind(intent));
	}

	/** Forgets the player singletons an earlier test left behind, and registers a fresh host. */
	public static PlayerServiceHost install(Application application) {
		resetPlayer();
		return new PlayerServiceHost(application);
	}

	/** Releases the player an earlier test left behind (its sound output), and forgets the singletons. */
	public static void resetPlayer() {
		if (SoundPlayer.getInstance() != null) {
			SoundPlayer.getInstance().release();
		}
		clear("com.dalnovan.player.SoundPlayer", "com.dalnovan.player.MusicPlaylist",
				"com.dalnovan.player.PlayerManager", "com.dalnovan.planktone.notification.PlayerNotification",
				"com.dalnovan.player.effect.MixerChannel", "com.dalnovan.player.effect.DecoderChannel",
				"com.dalnovan.player.effect.HighChannel", "com.dalnovan.player.effect.CenterChannel",
				"com.dalnovan.player.effect.BassChannel", "com.dalnovan.player.effect.XBassChannel");
	}

	/** The service, created now if nothing has started or bound it yet. */
	public PlankTonePlayerService service() {
		if (!created) {
			created = true;
			controller.create();
		}
		return controller.get();
	}

	public boolean isCreated() {
		return created;
	}

	public ServiceController<PlankTonePlayerService> controller() {
		return controller;
	}

	/**
	 * Runs the main looper one task at a time (moving the clock on to delayed tasks, and giving
	 * background tasks time) until the condition holds; creates the service as soon as a task has
	 * started it. Fails after timeoutMs of real time.
	 */
	public void runUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + timeoutMs;
		int idleRounds = 0;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			if (!looper.isIdle()) {
				looper.runOneTask();
				idleRounds = 0;
			} else if (++idleRounds < 5) {
				Thread.sleep(10);
			} else {
				looper.runToNextTask();
				idleRounds = 0;
			}
			if (!created) {
				for (Intent started : shadowOf(application).getAllStartedServices()) {
					if (component.equals(started.getComponent())) {
						service();
						break;
					}
				}
			}
		}
	}

	private static void clear(String... classNames) {
		for (String name : classNames) {
			try {
				Field field = Class.forName(name).getDeclaredField("instance");
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}
}
