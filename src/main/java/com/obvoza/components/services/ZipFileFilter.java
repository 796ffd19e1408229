/*
 * Accepts any file whose name contains ".zip" anywhere, not only as the final extension.
 */
package com.obvoza.components.services;

import java.io.File;
import java.io.FilenameFilter;

final class ZipFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return filename.contains(".zip");
	}
}
