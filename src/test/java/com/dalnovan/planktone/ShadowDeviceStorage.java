package com.dalnovan.planktone;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * Test host: gives the app's external files directory the shape it has on a device,
 * (storage root)/Android/data/(package)/files/(type), under Environment.getExternalStorageDirectory().
 * Robolectric leaves out the "files" part, and StorageUtils.listStorageDirs finds the storage root by
 * cutting that device suffix off. Use with @Config(shadows = ShadowDeviceStorage.class).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeviceStorage extends ShadowContextImpl {

	@Implementation
	@Override
	protected File[] getExternalFilesDirs(String type) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/" + type);
		dir.mkdirs();
		return new File[] {dir};
	}
}
