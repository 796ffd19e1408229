/*
 * Retries the policy download, and on failure asks the policy manager to schedule another attempt.
 */
package com.obvoza.retry_msg.impl;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.S3DownloadUtils;
import com.obvoza.model.RetryMsg;
import com.obvoza.policy.PolicyManager;
import com.obvoza.retry_msg.RetryMsgHandler;

public class PolicyRetrySendMsgHandler implements RetryMsgHandler {
	
	@Inject
	PolicyManager mPolicyManager;
	@Inject
	S3DownloadUtils mS3DownloadUtils;

	@Override
	public boolean handleMsg(RetryMsg msg) {
		try {
			// Actually downloading now
			mS3DownloadUtils.downloadPolicy();
		} catch (Exception e) {
			LogServices.warning("Downloading error policy, retrying...\n", e);
			mPolicyManager.schedulePolicyRetry();
		}
		
		// True even after a failure, so this message counts as handled and any further try rests
		// on the schedule requested in the catch.
		return true;
	}
}
