/*
 * Runnable that shows a long-duration toast of the given string resource when run. The uploader
 * reference is stored but not read here.
 */
package com.obvoza.components.services;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {

	final LogsUploaderService uploader;
	final Context context;
	final int messageResId;

	ToastRunnable(LogsUploaderService uploader, Context context, int messageResId) {
		this.uploader = uploader;
		this.context = context;
		this.messageResId = messageResId;
	}

    @Override
    public void run() {
        Toast.makeText(this.context, this.messageResId, Toast.LENGTH_LONG).show();
    }
}
