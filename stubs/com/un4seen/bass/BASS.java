// Stand-in for un4seen's BASS audio library (com.un4seen.bass.BASS, a native engine that no
// registry serves). It renders no sound: it keeps a table of streams whose format comes from a
// WAV header where the file has one (else 44100 Hz, 16-bit, stereo over the whole file), moves
// the positions of mixer sources with the clock while their mixer plays, fires END syncs when a
// source passes its length, and keeps the parameters given to each effect. BASSmix, BASS_FX and
// the codec add-ons beside it use the same stream table.
package com.un4seen.bass;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BASS {

	public static final int BASS_OK = 0;
	public static final int BASS_ERROR_FILEOPEN = 2;
	public static final int BASS_ERROR_HANDLE = 5;
	public static final int BASS_ERROR_POSITION = 7;
	public static final int BASS_ERROR_INIT = 8;
	public static final int BASS_ERROR_ALREADY = 14;
	public static final int BASS_ERROR_ILLTYPE = 19;
	public static final int BASS_ERROR_ILLPARAM = 20;
	public static final int BASS_ERROR_DEVICE = 23;
	public static final int BASS_ERROR_NOTAVAIL = 37;
	public static final int BASS_ERROR_DECODE = 38;

	public static final int BASS_SAMPLE_FLOAT = 256;
	public static final int BASS_STREAM_DECODE = 0x200000;
	public static final int BASS_POS_BYTE = 0;
	public static final int BASS_FILEPOS_END = 2;
	public static final int BASS_SYNC_END = 2;
	public static final int BASS_ATTRIB_VOL = 2;

	/** Called on the engine's own thread when a sync's event happens. */
	public interface SYNCPROC {
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	public static class BASS_INFO {
		public int minbuf;
		public int latency;
	}

	/**
	 * Only freq and chans are kept here, while the BASS library's BASS_CHANNELINFO also carries
	 * fields such as flags, ctype and filename.
	 */
	public static class BASS_CHANNELINFO {
		public int freq;
		public int chans;
	}

	// ---- engine state (one lock; callbacks run outside it) ----

	static final Object LOCK = new Object();
	private static final ThreadLocal<Integer> lastError = new ThreadLocal<Integer>();
	/** Handles come from one counter that is never reset, so a freed handle never names a new object. */
	private static int nextHandle = 1;
	private static boolean initialized;
	private static final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private static final Map<Integer, Fx> effects = new HashMap<Integer, Fx>();
	private static final Map<Integer, Sync> syncs = new HashMap<Integer, Sync>();
	private static Thread syncThread;

	static final int KIND_FILE = 0;
	static final int KIND_SPLIT = 1;
	static final int KIND_MIXER = 2;

	static class Stream {
		final int handle;
		final int kind;
		int freq;
		int chans;
		/** Bytes per frame and per second of the data this stream's positions count. */
		int blockAlign;
		long length;
		long fileSize;
		Stream source;
		Stream mixer;
		boolean playing;
		long anchorPos;
		long anchorTime;
		float[][] matrix;
		final Map<Integer, Float> attributes = new HashMap<Integer, Float>();

		Stream(int handle, int kind) {
			this.handle = handle;
			this.kind = kind;
		}

		long bytesPerSecond() {
			return (long) freq * blockAlign;
		}

		boolean running() {
			return kind == KIND_MIXER ? playing : (mixer != null && mixer.playing);
		}

		long position(long now) {
			long pos = anchorPos;
			if (running()) {
				pos += (now - anchorTime) * bytesPerSecond() / 1000L;
				pos -= pos % blockAlign;
			}
			if (kind != KIND_MIXER && pos > length) {
				pos = length;
			}
			return pos;
		}

		/** Folds the time played so far into the anchor. */
		void anchor(long now) {
			anchorPos = position(now);
			anchorTime = now;
		}
	}

	static class Fx {
		final int handle;
		final int channel;
		final int type;
		final int priority;
		/** Stored parameter structs; a PEAKEQ keeps one per band, the others one under key 0. */
		final Map<Integer, Object> params = new HashMap<Integer, Object>();

		Fx(int handle, int channel, int type, int priority) {
			this.handle = handle;
			this.channel = channel;
			this.type = type;
			this.priority = priority;
		}
	}

	static class Sync {
		final int handle;
		final int channel;
		final int type;
		final SYNCPROC proc;
		final Object user;
		boolean fired;

		Sync(int handle, int channel, int type, SYNCPROC proc, Object user) {
			this.handle = handle;
			this.channel = channel;
			this.type = type;
			this.proc = proc;
			this.user = user;
		}
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static boolean fail(int code) {
		lastError.set(code);
		return false;
	}

	static boolean ok() {
		lastError.set(BASS_OK);
		return true;
	}

	static int newHandle() {
		return nextHandle++;
	}

	static boolean isInitialized() {
		return initialized;
	}

	static Stream stream(int handle) {
		return streams.get(handle);
	}

	static void addStream(Stream s) {
		streams.put(s.handle, s);
	}

	static List<Stream> sourcesOf(Stream mixer) {
		List<Stream> list = new ArrayList<Stream>();
		for (Stream s : streams.values()) {
			if (s.mixer == mixer) {
				list.add(s);
			}
		}
		return list;
	}

	/** Lets an END sync on this channel fire again once it is moved back before its end. */
	static void rearmSyncs(Stream s, long now) {
		if (s.position(now) < s.length) {
			for (Sync sync : syncs.values()) {
				if (sync.channel == s.handle) {
					sync.fired = false;
				}
			}
		}
	}

	static int addSync(Stream s, int type, SYNCPROC proc, Object user) {
		int h = newHandle();
		syncs.put(h, new Sync(h, s.handle, type, proc, user));
		startSyncThread();
		return h;
	}

	static boolean removeSync(int channel, int sync) {
		Sync s = syncs.get(sync);
		if (s == null || s.channel != channel) {
			return fail(BASS_ERROR_HANDLE);
		}
		syncs.remove(sync);
		return ok();
	}

	private static void startSyncThread() {
		if (syncThread != null) {
			return;
		}
		syncThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						return;
					}
					fireDueSyncs();
				}
			}
		}, "BASS sync");
		syncThread.setDaemon(true);
		syncThread.start();
	}

	/** Calls the proc of each END sync whose source has reached its end while its mixer plays. */
	static void fireDueSyncs() {
		List<Sync> due = new ArrayList<Sync>();
		synchronized (LOCK) {
			long now = now();
			for (Sync sync : syncs.values()) {
				// Only END syncs ever fire in this stub; a sync of any other type is stored but
				// its proc is never called, unlike BASS, which fires each sync type on its own
				// event.
				if (sync.fired || sync.type != BASS_SYNC_END) {
					continue;
				}
				Stream s = streams.get(sync.channel);
				if (s != null && s.running() && s.position(now) >= s.length) {
					sync.fired = true;
					due.add(sync);
				}
			}
		}
		for (Sync sync : due) {
			sync.proc.SYNCPROC(sync.handle, sync.channel, 0, sync.user);
		}
	}

	/** Opens a file as a decoding stream: a WAV header gives the format, any other file is taken whole. */
	static int openFile(String path, long offset, long length, int flags, int defaultFreq) {
		synchronized (LOCK) {
			if (!initialized) {
				fail(BASS_ERROR_INIT);
				return 0;
			}
			File file = path == null ? null : new File(path);
			if (file == null || !file.isFile() || !file.canRead()) {
				fail(BASS_ERROR_FILEOPEN);
				return 0;
			}
			long fileSize = file.length();
			long end = length > 0 ? Math.min(fileSize, offset + length) : fileSize;
			if (offset < 0 || offset > end) {
				fail(BASS_ERROR_ILLPARAM);
				return 0;
			}
			// The flags argument is ignored, so BASS_STREAM_DECODE and BASS_SAMPLE_FLOAT change
			// nothing and every file stream acts as a decoding channel that BASS_ChannelPlay
			// refuses with BASS_ERROR_DECODE; BASS lets a stream made without BASS_STREAM_DECODE
			// play.
			Stream s = new Stream(newHandle(), KIND_FILE);
			s.fileSize = end - offset;
			// A file that is not a WAV file is taken as raw 16-bit stereo PCM here, whereas BASS
			// decodes the file's real format or fails with BASS_ERROR_FILEFORM.
			s.freq = defaultFreq > 0 ? defaultFreq : 44100;
			s.chans = 2;
			s.blockAlign = 4;
			s.length = s.fileSize - s.fileSize % s.blockAlign;
			try {
				readWavHeader(file, offset, end, s);
			} catch (IOException e) {
				fail(BASS_ERROR_FILEOPEN);
				return 0;
			}
			addStream(s);
			ok();
			return s.handle;
		}
	}

	private static void readWavHeader(File file, long offset, long end, Stream s) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			if (end - offset < 12) {
				return;
			}
			in.seek(offset);
			byte[] riff = new byte[12];
			in.readFully(riff);
			if (!new String(riff, 0, 4, "US-ASCII").equals("RIFF") || !new String(riff, 8, 4, "US-ASCII").equals("WAVE")) {
				return;
			}
			long pos = offset + 12;
			int freq = 0, chans = 0, align = 0;
			while (pos + 8 <= end) {
				in.seek(pos);
				byte[] head = new byte[8];
				in.readFully(head);
				String id = new String(head, 0, 4, "US-ASCII");
				long size = le32(head, 4) & 0xffffffffL;
				if (id.equals("fmt ") && size >= 16) {
					byte[] fmt = new byte[16];
					in.readFully(fmt);
					chans = (fmt[2] & 0xff) | ((fmt[3] & 0xff) << 8);
					freq = le32(fmt, 4);
					align = (fmt[12] & 0xff) | ((fmt[13] & 0xff) << 8);
				} else if (id.equals("data") && freq > 0 && chans > 0 && align > 0) {
					long data = Math.min(size, end - pos - 8);
					s.freq = freq;
					s.chans = chans;
					s.blockAlign = align;
					s.length = data - data % align;
					return;
				}
				pos += 8 + size + (size & 1);
			}
		} finally {
			in.close();
		}
	}

	private static int le32(byte[] b, int i) {
		return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8) | ((b[i + 2] & 0xff) << 16) | ((b[i + 3] & 0xff) << 24);
	}

	/** Copies the public instance fields of an effect parameter struct. */
	static void copyStruct(Object from, Object to) {
		for (Field f : from.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				f.set(to, f.get(from));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static Object cloneStruct(Object from) {
		try {
			Object copy = from.getClass().getDeclaredConstructor().newInstance();
			copyStruct(from, copy);
			return copy;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the calls ----

	public static boolean BASS_Init(int device, int freq, int flags) {
		synchronized (LOCK) {
			// Any device from -1 up is accepted, and freq and flags are ignored; BASS fails with
			// BASS_ERROR_DEVICE for a device number that names no device.
			if (device < -1) {
				return fail(BASS_ERROR_DEVICE);
			}
			if (initialized) {
				return fail(BASS_ERROR_ALREADY);
			}
			initialized = true;
			return ok();
		}
	}

	/** Frees every stream, effect and sync; handles from before it stay dead. */
	public static boolean BASS_Free() {
		synchronized (LOCK) {
			if (!initialized) {
				return fail(BASS_ERROR_INIT);
			}
			streams.clear();
			effects.clear();
			syncs.clear();
			initialized = false;
			return ok();
		}
	}

	public static int BASS_ErrorGetCode() {
		Integer code = lastError.get();
		return code == null ? BASS_OK : code;
	}

	public static boolean BASS_SetConfig(int option, int value) {
		// Every option and value is accepted and ignored, unlike BASS, which applies the setting
		// and fails with BASS_ERROR_ILLPARAM for an option it does not know.
		return ok();
	}

	public static boolean BASS_SetVolume(float volume) {
		// Nothing is stored and BASS_Init is not required, whereas BASS sets the output volume and
		// fails with BASS_ERROR_INIT before BASS_Init.
		if (volume < 0 || volume > 1) {
			return fail(BASS_ERROR_ILLPARAM);
		}
		return ok();
	}

	/** There is no output device, so no latency and no minimum buffer are reported. */
	public static boolean BASS_GetInfo(BASS_INFO info) {
		synchronized (LOCK) {
			if (!initialized) {
				return fail(BASS_ERROR_INIT);
			}
			info.latency = 0;
			info.minbuf = 0;
			return ok();
		}
	}

	public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
		return openFile(file, offset, length, flags, 0);
	}

	public static boolean BASS_StreamFree(int handle) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				return fail(BASS_ERROR_HANDLE);
			}
			streams.remove(handle);
			for (Iterator<Fx> it = effects.values().iterator(); it.hasNext(); ) {
				if (it.next().channel == handle) {
					it.remove();
				}
			}
			for (Iterator<Sync> it = syncs.values().iterator(); it.hasNext(); ) {
				if (it.next().channel == handle) {
					it.remove();
				}
			}
			for (Stream other : streams.values()) {
				if (other.mixer == s) {
					other.anchor(now());
					other.mixer = null;
				}
			}
			return ok();
		}
	}

	/** No MOD music is ever loaded here, so every handle is unknown to it. */
	public static boolean BASS_MusicFree(int handle) {
		return fail(BASS_ERROR_HANDLE);
	}

	public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				return fail(BASS_ERROR_HANDLE);
			}
			info.freq = s.freq;
			info.chans = s.chans;
			return ok();
		}
	}

	public static long BASS_ChannelGetLength(int handle, int mode) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				fail(BASS_ERROR_HANDLE);
				return -1;
			}
			if (mode != BASS_POS_BYTE || s.kind == KIND_MIXER) {
				fail(BASS_ERROR_NOTAVAIL);
				return -1;
			}
			ok();
			return s.length;
		}
	}

	public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				fail(BASS_ERROR_HANDLE);
				return -1;
			}
			ok();
			return (double) pos / s.bytesPerSecond();
		}
	}

	public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				fail(BASS_ERROR_HANDLE);
				return -1;
			}
			ok();
			return (long) (pos * s.freq) * s.blockAlign;
		}
	}

	public static long BASS_ChannelGetPosition(int handle, int mode) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				fail(BASS_ERROR_HANDLE);
				return -1;
			}
			if (mode != BASS_POS_BYTE) {
				fail(BASS_ERROR_NOTAVAIL);
				return -1;
			}
			ok();
			return s.position(now());
		}
	}

	public static long BASS_StreamGetFilePosition(int handle, int mode) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null || s.kind != KIND_FILE) {
				fail(BASS_ERROR_HANDLE);
				return -1;
			}
			// Only BASS_FILEPOS_END is answered; BASS also reports other modes, such as
			// BASS_FILEPOS_CURRENT.
			if (mode != BASS_FILEPOS_END) {
				fail(BASS_ERROR_NOTAVAIL);
				return -1;
			}
			ok();
			return s.fileSize;
		}
	}

	/** Only a mixer plays here; restart does not move its sources. */
	public static boolean BASS_ChannelPlay(int handle, boolean restart) {
		return setPlaying(handle, true);
	}

	public static boolean BASS_ChannelPause(int handle) {
		return setPlaying(handle, false);
	}

	public static boolean BASS_ChannelStop(int handle) {
		return setPlaying(handle, false);
	}

	private static boolean setPlaying(int handle, boolean playing) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				return fail(BASS_ERROR_HANDLE);
			}
			if (s.kind != KIND_MIXER) {
				return fail(BASS_ERROR_DECODE);
			}
			long now = now();
			for (Stream src : sourcesOf(s)) {
				src.anchor(now);
			}
			s.anchor(now);
			s.playing = playing;
			return ok();
		}
	}

	public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
		synchronized (LOCK) {
			Stream s = streams.get(handle);
			if (s == null) {
				return fail(BASS_ERROR_HANDLE);
			}
			// Any attribute number and value is stored without effect, whereas BASS fails with
			// BASS_ERROR_ILLTYPE for an attribute the channel does not have.
			s.attributes.put(attrib, value);
			return ok();
		}
	}

	public static int BASS_ChannelSetFX(int handle, int type, int priority) {
		synchronized (LOCK) {
			if (streams.get(handle) == null) {
				fail(BASS_ERROR_HANDLE);
				return 0;
			}
			if (BASS_FX.structFor(type) == null) {
				fail(BASS_ERROR_ILLTYPE);
				return 0;
			}
			int h = newHandle();
			effects.put(h, new Fx(h, handle, type, priority));
			ok();
			return h;
		}
	}

	public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
		synchronized (LOCK) {
			Fx f = effects.get(fx);
			if (f == null || f.channel != handle) {
				return fail(BASS_ERROR_HANDLE);
			}
			effects.remove(fx);
			return ok();
		}
	}

	/** The effect whose parameters params may carry, or null with the error code set. */
	private static Fx fxFor(int handle, Object params) {
		Fx f = effects.get(handle);
		if (f == null) {
			fail(BASS_ERROR_HANDLE);
			return null;
		}
		if (params == null || params.getClass() != BASS_FX.structFor(f.type)) {
			fail(BASS_ERROR_ILLPARAM);
			return null;
		}
		return f;
	}

	public static boolean BASS_FXSetParameters(int handle, Object params) {
		synchronized (LOCK) {
			Fx f = fxFor(handle, params);
			if (f == null) {
				return false;
			}
			f.params.put(BASS_FX.bandOf(params), cloneStruct(params));
			return ok();
		}
	}

	public static boolean BASS_FXGetParameters(int handle, Object params) {
		synchronized (LOCK) {
			Fx f = fxFor(handle, params);
			if (f == null) {
				return false;
			}
			Object stored = f.params.get(BASS_FX.bandOf(params));
			if (stored != null) {
				copyStruct(stored, params);
			}
			return ok();
		}
	}

	/** Takes an effect handle or a channel handle (all of that channel's effects). */
	public static boolean BASS_FXReset(int handle) {
		synchronized (LOCK) {
			if (effects.get(handle) == null && streams.get(handle) == null) {
				return fail(BASS_ERROR_HANDLE);
			}
			return ok();
		}
	}
}
