package com.dalnovan.player;

import android.os.Looper;
import com.dalnovan.planktone.TestMusic;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASSmix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.time.Duration;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchAudioTest {
	@Test
	public void probe() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		File f = TestMusic.writeWav(new File(app.getCacheDir(), "a.wav"), 3, 44100, 2);
		BASS.BASS_Init(-1, 44100, 0);
		int dec = BASS.BASS_StreamCreateFile(f.getPath(), 0, 0, BASS.BASS_STREAM_DECODE);
		int mix = BASSmix.BASS_Mixer_StreamCreate(44100, 2, 0);
		int sp = BASSmix.BASS_Split_StreamCreate(dec, 0, new int[] {0, 1, -1});
		System.out.println("H " + dec + " " + mix + " " + sp + " " + BASSmix.BASS_Mixer_StreamAddChannel(mix, sp, 0));
		BASS.BASS_ChannelPlay(mix, true);
		long t0 = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("POS after idleFor 1s " + BASS.BASS_ChannelGetPosition(sp, 0) + " real " + (System.currentTimeMillis() - t0));
		Thread.sleep(300);
		System.out.println("POS after sleep .3s " + BASS.BASS_ChannelGetPosition(sp, 0));
	}
}
