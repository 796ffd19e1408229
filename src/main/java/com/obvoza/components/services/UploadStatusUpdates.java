/*
 * Wakeful intent service that sends one request per intent to the ADDRESS extra, with the PAYLOAD,
 * HEADERS and RETRY_TYPE extras. It sends a GET when there is no payload and FORCE_STOP is false,
 * and a POST otherwise. Any failure is logged and not rethrown.
 */
package com.obvoza.components.services;

import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.retry_msg.type.RetryMsgType;

import java.text.MessageFormat;

/**
 * The service in charge of uploading information to the server.
 */
public class UploadStatusUpdates extends WakefulRoboIntentService {

	@Inject
	SimpleAjaxUtils _ajaxUtils;

	public UploadStatusUpdates() {
		super("UploadStatusUpdates");
	}

	public UploadStatusUpdates(String name) {
		super(name);
	}

	@Override
	protected void handleWakefulIntent(Intent intent) {
		String address = intent.getStringExtra("ADDRESS");
		LogServices.verbose(MessageFormat.format(
				"Uploading data to [{0}]", address));

		// When true, this flag sends a POST even if the payload is null.
		boolean forceGet = intent.getBooleanExtra("FORCE_STOP", false);
		LogServices.info(MessageFormat.format(
				"Force post is [{0}]", forceGet));

		String payload = intent.getStringExtra("PAYLOAD");
		LogServices.info(MessageFormat.format(
				"Uploading payload [{0}]", payload));

		String[] headers = intent.getStringArrayExtra("HEADERS");

		if (headers != null) {
			LogServices.info("Using headers");
		}

		// The type falls back to GENERAL_OVERRIDE when RETRY_TYPE is missing or names no enum
		// constant, because valueOf throws for unknown names.
		RetryMsgType retryType = RetryMsgType.GENERAL_OVERRIDE;
		String retryTypeString = intent.getStringExtra("RETRY_TYPE");

		if (retryTypeString != null) {
			try {
				retryType = RetryMsgType.valueOf(retryTypeString);
			} catch (Exception e) {
				LogServices
						.warning("Got invalid retry type - using default. Given type: "
								+ retryTypeString);
			}
		}

		try {
			// For example, a null payload with the flag false sends a GET, while a null payload
			// with the flag true sends a POST with a null body.
			if (payload == null && !forceGet) {
				_ajaxUtils.callServerNoRetryCount(address, HttpMethod.Get,
						payload, headers, retryType);
			} else {
				_ajaxUtils.callServerNoRetryCount(address, HttpMethod.Post,
						payload, headers, retryType);
			}

		} catch (Exception e) {
			LogServices.error("update status error", e);
		}
	}
}
