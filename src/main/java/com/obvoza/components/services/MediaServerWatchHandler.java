/*
 * Handler that starts media server observation on its first message and then never returns,
 * logging a heartbeat every 15 minutes.
 */
package com.obvoza.components.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obvoza.common.logging.LogServices;

final class MediaServerWatchHandler extends Handler {

	final MediaServerObserverService service;

	public MediaServerWatchHandler(MediaServerObserverService service, Looper looper) {
		super(looper);
		this.service = service;
	}

    @Override
    public void handleMessage(Message msg) {
        LogServices.info("Start watching media server process id");
        this.service._mediaServerObserverManager.startObserving();
        // Because this loop never exits, later messages queued on this handler's looper are not
        // processed.
        while (true) {
            synchronized (this) {
                try {
                    // The wait is 1000 * 60 * 15 = 900000 ms, and any exception from wait,
                    // including interruption, is ignored.
                    this.wait(1000 * 60 * 15); // 15 min
                    LogServices.info("Media server watcher is still alive...");
                } catch (Exception e) {
                }
            }
        }
    }
}
