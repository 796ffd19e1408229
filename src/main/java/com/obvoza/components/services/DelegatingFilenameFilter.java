/*
 * Filename filter that passes every check to LogsUploaderService.ZIP_FILTER and accepts exactly
 * what that filter accepts.
 */
package com.obvoza.components.services;

import java.io.File;
import java.io.FilenameFilter;

final class DelegatingFilenameFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String filename) {
		return LogsUploaderService.ZIP_FILTER.accept(dir, filename);
	}
}
