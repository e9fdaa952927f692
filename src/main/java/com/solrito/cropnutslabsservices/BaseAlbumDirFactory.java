/*
 * Returns a folder named by the caller directly under the external storage root, creating it and
 * any missing parents first.
 */
package com.solrito.cropnutslabsservices;

import java.io.File;

import android.os.Environment;

class BaseAlbumDirFactory extends AlbumStorageDirFactory {
	// The album is a folder of the external storage, made if missing.
	@Override
	public File getAlbumStorageDir(String albumName) {
		File dir = new File(Environment.getExternalStorageDirectory(), albumName);
		// The result of mkdirs is not checked, so the same File comes back whether the folder was
		// just made or already existed.
		dir.mkdirs();
		return dir;
	}
}
