/*
 * Accepts any file whose name contains ".log" anywhere, such as app.log.1, not only as the
 * extension.
 */
package com.obvoza.components.services;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return filename.contains(".log");
	}
}
