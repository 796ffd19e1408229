/*
 * Abstracts starting an intent; ZipResultReceiver hands its mail chooser intent to it.
 */
package com.obvoza.components.receivers;

import android.content.Intent;

public interface IntentLauncher {
	void launch(Intent intent);
}
