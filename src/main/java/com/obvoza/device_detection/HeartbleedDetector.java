package com.obvoza.device_detection;

import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;

@Singleton
public class HeartbleedDetector {
	
	private final ArrayList<byte[]> knownVersions = new ArrayList<>();
	private static final byte[] MARKER = { 't','l','s','1','_','h','e','a','r','t','b','e','a','t' };

	
	protected HeartbleedDetector() {
		addVersion("OpenSSL 1.0.1-beta1");
		addVersion("OpenSSL 1.0.1-beta2");
		addVersion("OpenSSL 1.0.1-beta3");
		addVersion("OpenSSL 1.0.1a");
		addVersion("OpenSSL 1.0.1b");
		addVersion("OpenSSL 1.0.1c");
		addVersion("OpenSSL 1.0.1d");
		addVersion("OpenSSL 1.0.1e");
		addVersion("OpenSSL 1.0.1f");
		addVersion("OpenSSL 1.0.1");
		addVersion("OpenSSL 1.0.1");
		addVersion("1.0.2-beta1");
	}
	
	private void addVersion(String version)
	{
		Charset charsetUtf8 = Charset.forName("UTF8");
		knownVersions.add(version.getBytes(charsetUtf8));
	}
	
	/*
	 * Searches directly for a byte[] (aka pattern) in an other byte[] (aka input). If pattern is not found, then the
	 * result will be -1 - otherwise the index in input will be returned, where the pattern starts in input.
	 * 
	 * Uses Knuth-Morris-Pratt algorithm to search for the pattern
	 */
	private int indexOfPattern(int startAt, byte[] input, byte[] pattern) {
		int[] pf = computePrefixTable(pattern);
		int m = 0;
		int i = 0;

		if(input.length < startAt) {
			return -1;
		}

		for(i = startAt, m = 0; i < input.length; ++i) {
			while(m > 0 && pattern[m] != input[i]) {
				m = pf[m - 1];
			}

			if(pattern[m] == input[i]) {
				++m;
			}

			if(m == pattern.length) {
				return i - pattern.length + 1;
			}
		}
		
		return -1;
	}

	/*
	 * convenience method for indexOfPatern
	 */
	private int[] computePrefixTable(byte[] pattern) {
		int i = 1;
		int j = 0;
		int[] pf = new int[pattern.length];

		for(i = 1, j = 0; i < pattern.length; ++i) {
			while(j > 0 && pattern[j] != pattern[i]) {
				j = pf[j - 1];
			}

			if(pattern[j] == pattern[i]) {
				++j;
			}

			pf[i] = j;
		}
		
		return pf;
	}
	
	/*
	 * helper method for reading a file into a byte array
	 */
	private byte[] readFile(File file) throws IOException {
		byte[] buffer = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		in.readFully(buffer);
		in.close();
		
		return buffer;
	}
	
	/*
	 * helper method for detecting the OpenSSL version of the given byte[]
	 */
	private String detectVersion(byte[] bytes) {
		for(int i = 0; i < knownVersions.size(); ++i) {
			if(indexOfPattern(0, bytes, knownVersions.get(i)) > -1) {
				try {
					return new String(knownVersions.get(i), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		
		return "UNKNOWN";
	}
	
	/*
	 * helper method for detecting if the byte[] contains the heartbeat marker
	 */
	private Boolean containsMarker(byte[] bytes) {
		return indexOfPattern(0, bytes, MARKER) > -1;
	}
	
	public boolean isVulnerable() {
		long start = System.currentTimeMillis();
		File binary = new File("/system/lib/libssl.so");
		byte[] data;
		try {
			data = readFile(binary);
		} catch (IOException e) {
			LogServices.error(MessageFormat.format("Error reading {0} OpenSSL file", binary.getAbsolutePath()), e);
			return false;
		}
		
		String version = detectVersion(data);
		boolean containsHeartbeat;
		if (version.equals("UNKNOWN")) {
			LogServices.info("Unable to detect libssl version, probably one not affected by the bug");
			containsHeartbeat = false;
		} else {
			containsHeartbeat = containsMarker(data);
			long end = System.currentTimeMillis();

			LogServices.info(MessageFormat.format("OpenSSL Library Version: {0}. Heartbleed Vulnerable: {1} Time took: {2}ms", version, containsHeartbeat, (end - start)));
		}
		
		return containsHeartbeat;
	}

}
