package com.launchdarkly.android;

import android.app.Application;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Stand-in for the LaunchDarkly Android client (remote feature-flag service; the client is not
 * served by Maven Central). No service is contacted: init() completes at once, and every flag
 * answers the default value its caller gives.
 */
public class LDClient {

	private static LDClient instance;

	private final LDConfig config;
	private volatile LDUser user;

	private LDClient(LDConfig config, LDUser user) {
		this.config = config;
		this.user = user;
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
		return CompletableFuture.completedFuture(null);
	}

	/** The flag's value: with no service to ask, the given default. */
	public Boolean boolVariation(String flagKey, Boolean fallback) {
		return fallback;
	}
}
