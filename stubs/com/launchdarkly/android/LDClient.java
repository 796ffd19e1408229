package com.launchdarkly.android;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Stand-in for the LaunchDarkly Android client (remote feature-flag service; the client is not
 * served by Maven Central). No service is contacted: init() completes at once, and the flags come
 * from the stand-in service's flags file, feature_flags.properties in stubs/server (or the folder
 * the system property standin.data names), lines "flag-key=true|false", read when the client is
 * made and on identify(). A flag the file doesn't name answers the default its caller gives.
 */
public class LDClient {

	private static LDClient instance;

	private final LDConfig config;
	private volatile LDUser user;
	private volatile Properties flags;

	private LDClient(LDConfig config, LDUser user) {
		this.config = config;
		this.user = user;
		this.flags = readFlags();
	}

	/** Creates the client once; later calls return the existing one. */
	public static synchronized Future<LDClient> init(Application application, LDConfig config, LDUser user) {
		if (instance == null) {
			instance = new LDClient(config, user);
		}
		return CompletableFuture.completedFuture(instance);
	}

	/** The client made by init(). */
	public static synchronized LDClient get() throws LaunchDarklyException {
		if (instance == null) {
			throw new LaunchDarklyException("LDClient.get() was called before init()");
		}
		return instance;
	}

	public boolean isInitialized() {
		return true;
	}

	/** Switches the user flags are evaluated for. */
	public Future<Void> identify(LDUser user) {
		this.user = user;
		this.flags = readFlags();
		return CompletableFuture.completedFuture(null);
	}

	/** The flag's value from the flags file, or the given default for a flag it doesn't name. */
	public Boolean boolVariation(String flagKey, Boolean fallback) {
		String value = flags.getProperty(flagKey);
		return value == null ? fallback : Boolean.valueOf(value.trim());
	}

	/** The flags file's values; none when there is no file. */
	private static Properties readFlags() {
		Properties values = new Properties();
		File file = new File(System.getProperty("standin.data", "stubs/server"), "feature_flags.properties");
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException unreadable) {
				throw new IllegalStateException("Can't read " + file, unreadable);
			}
		}
		return values;
	}
}
