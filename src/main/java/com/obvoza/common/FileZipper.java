/*
 * Packs a set of files into one zip archive, either plainly with java.util.zip streams or with
 * AES-256 encryption through zip4j. The input files and the output file come from the two-argument
 * constructor or from the setters after injection. Both must be set before either zip method runs.
 */
package com.obvoza.common;

import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jConstants;

public class FileZipper {
	private File [] files;
	private File outputFile;

	public FileZipper(File [] files, File outfile){
		this.files = files;
		this.outputFile = outfile;
	}
	
	/**
	 * Leaves files and outputFile null, so setFiles and setOutputFile must be called before
	 * zipping or the zip methods throw a NullPointerException.
	 */
	@Inject
	public FileZipper(){
		
	}
	
	public void setFiles(File[] files) {
		this.files = files;
	}
 
	public File getOutputFile() {
		return outputFile;
	}
 
	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}
 
	
	/**
	 * Writes each file as one entry named by its bare file name. Two inputs with the same name in
	 * different folders therefore make ZipOutputStream reject the second as a duplicate entry. Any
	 * IOException is rethrown unchecked through sneakyThrow, so callers can receive it even though
	 * only FileNotFoundException is declared.
	 */
	public void zipFiles() throws FileNotFoundException{
		BufferedInputStream origin = null;
		FileOutputStream dest = null;
		ZipOutputStream out = null;
		try {
			int BUFFER = 2048;
			
			dest = new FileOutputStream(outputFile); 
			
			out = new ZipOutputStream(new BufferedOutputStream(
												dest));
			out.setLevel(Deflater.BEST_SPEED);
			
			byte data[] = new byte[BUFFER];
	 
			for(int i=0; i < files.length; i++) {
				final String msg = "Adding: " + files[i].getName();
				String encode = TextUtils.htmlEncode(msg);
				if(!msg.equals(encode)){encode += " (Encoded)";}
				Log.i("Compress", encode);
				
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);
	 
				ZipEntry entry = new ZipEntry(files[i].getName());
				out.putNextEntry(entry);
				int count;
	 
				while((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				// Closing each input here keeps only the stream of the file in progress open. If
				// reading fails, the finally block closes that one.
				origin.close();
			}
			
			out.close();
		} catch (IOException e) {
			throw sneakyThrow(e);
		} finally {
			closeQuietly(origin);
			closeQuietly(out);
			closeQuietly(dest);
		}
		
	}
	
	public void zipEncrypted() throws Exception{
		try{
			net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();
			parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
			parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
			parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
			parameters.setPassword("ZIP_PASSWORD");
			
			String outfileName = this.outputFile.getAbsolutePath();
			
			net.lingala.zip4j.core.ZipFile z = new net.lingala.zip4j.core.ZipFile(outfileName);
			z.addFiles(new ArrayList<File>(Arrays.asList(this.files)), parameters);
		}
		catch(ZipException e){
			LogServices.error("Failed to zip files", e);
			// Zip4j failures are logged and wrapped in a plain Exception, while other exceptions
			// pass through unwrapped.
			throw new Exception(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so this unchecked cast lets a
		// checked exception escape. The method never returns normally.
		throw (T) thrown;
	}

	// Closes a stream if present, ignoring a failure to close.
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
