package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric SDK's Kit (not served by Maven Central): a part that
 * {@link Fabric#with} starts with the application's context.
 */
public abstract class Kit {

	/** Called once by Fabric.with. */
	protected abstract void onStart(Context context);
}
