// Stand-in for com.un4seen.bass.NativeInitiater, which loads BASS's native libraries on a
// device. The stand-ins beside it are plain Java, so there is nothing to load.
package com.un4seen.bass;

import android.content.Context;

public class NativeInitiater {

	public static void initNativeLib(Context context) {
	}
}
