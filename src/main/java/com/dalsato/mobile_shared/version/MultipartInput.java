package com.dalsato.mobile_shared.version;

import java.io.File;
import java.util.Map;

/**
 * An API input that travels with files. The files are transient, so the JSON of the input holds
 * only its own fields; the files go as separate parts of the upload.
 */
public abstract class MultipartInput implements ApiMessage {
	private static final long serialVersionUID = -2446131406536525262L;

	private transient Map<String, File> files;

	public Map<String, File> getFiles() {
		return files;
	}

	public void setFiles(Map<String, File> files) {
		this.files = files;
	}
}
