/*
 * Retries the ODD file download, and on failure asks the ODD manager to schedule another attempt.
 */
package com.obvoza.retry_msg.impl;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.S3DownloadUtils;
import com.obvoza.model.RetryMsg;
import com.obvoza.policy.ODDManager;
import com.obvoza.retry_msg.RetryMsgHandler;

public class ODDRetrySendMsgHandler implements RetryMsgHandler {
	
	@Inject
	ODDManager mODDManager;
	@Inject
	S3DownloadUtils mS3DownloadUtils;

	@Override
	public boolean handleMsg(RetryMsg msg) {
		try {
			// Actually downloading now
			mS3DownloadUtils.downloadODDFiles();
		} catch (Exception e) {
			LogServices.warning("Downloading error ODD yara files, retrying...\n", e);
			mODDManager.scheduleOddRetry();
		}
		
		// True even after a failure, so this message counts as handled and any further try rests
		// on the schedule requested in the catch.
		return true;
	}
}
