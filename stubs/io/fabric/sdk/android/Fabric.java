package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Fabric SDK's entry point (remote crash reporting; not served by Maven
 * Central). with() starts each kit once, locally; nothing is sent anywhere.
 */
public class Fabric {

	private static Fabric singleton;

	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = kits;
	}

	/** Starts the kits with the application context; later calls keep the first instance. */
	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			Context app = context.getApplicationContext();
			singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
			for (Kit kit : singleton.kits) {
				kit.onStart(app != null ? app : context);
			}
		}
		return singleton;
	}
}
