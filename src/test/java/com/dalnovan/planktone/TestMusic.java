package com.dalnovan.planktone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes the music files the tests play: silent 16-bit PCM WAV files. */
public final class TestMusic {

	private TestMusic() {
	}

	public static File writeWav(File file, double seconds, int sampleRate, int channels) throws IOException {
		int dataSize = (int) (seconds * sampleRate) * channels * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels)
				.putInt(sampleRate).putInt(sampleRate * channels * 2)
				.putShort((short) (channels * 2)).putShort((short) 16);
		b.put("data".getBytes()).putInt(dataSize);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(b.array());
		}
		return file;
	}
}
