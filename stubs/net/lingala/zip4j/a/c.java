package net.lingala.zip4j.a;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;

/**
 * Adapter for zip4j 1.3.3's {@link ZipFile} under the shortened name the app's code uses.
 */
public class c extends ZipFile {

	public c(String zipFile) throws ZipException {
		super(zipFile);
	}

	/** addFiles: adds the files to the archive, creating it when it does not exist. */
	public void a(ArrayList<File> files, ZipParameters parameters) throws ZipException {
		addFiles(files, parameters);
	}
}
