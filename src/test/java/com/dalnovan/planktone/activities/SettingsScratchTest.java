package com.dalnovan.planktone.activities;

import android.app.Application;
import android.os.Environment;

import com.dalnovan.planktone.TestMusic;
import com.dalnovan.player.MusicUtils;
import com.dalnovan.player.orm.Music;
import com.dalnovan.player.orm.Folder;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScratchTest {
	@Test
	public void scan() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		java.nio.file.Path base = java.nio.file.Files.createTempDirectory("st");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(base);
		org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(base.resolve("Android/data/com.dalnovan.planktone/files/Music"));
		System.out.println("ext " + Environment.getExternalStorageDirectory() + " state " + Environment.getExternalStorageState());
		for (File f : app.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)) System.out.println("efd " + f);
		File root = base.toFile();
		TestMusic.writeWav(new File(root, "Music/A/one.wav"), 1, 44100, 2);
		TestMusic.writeWav(new File(root, "Music/B/two.wav"), 1, 44100, 2);
		List<Music> found = MusicUtils.scanMusicLibrary(app);
		System.out.println("found " + found.size());
		for (Music m : found) MusicUtils.readMetadataWithBass(app, m, "UTF-8");
		MusicUtils.updateMusicTags(app, found);
		for (Folder f : MusicUtils.selectAllFolders(app)) System.out.println("folder " + f.folderPath + " " + f.isUse + " " + f.songCnt);
		System.out.println("all " + MusicUtils.getAllMusic(app).size());
	}
}
