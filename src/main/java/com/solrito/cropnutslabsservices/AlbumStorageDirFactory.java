/*
 * Abstract hook returning the storage directory for a named album's images.
 */
package com.solrito.cropnutslabsservices;

import java.io.File;

abstract class AlbumStorageDirFactory {
	// To Get Access To Store Image
	public abstract File getAlbumStorageDir(String albumName);
}
