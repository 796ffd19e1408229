/*
 * Replays a stored request by splitting the saved headers and calling the ajax utility with the
 * message's URL, method, payload and retry count, then returns true. A server-no-response failure
 * is logged and rethrown to the caller; any other exception is logged and turns into false.
 */
package com.obvoza.retry_msg.impl;

import com.google.inject.Inject;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.RetryMsg;
import com.obvoza.retry_msg.RetryMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;

public class GeneralRetrySendMsgHandler implements RetryMsgHandler {
	
	@Inject
	SimpleAjaxUtils _ajaxUtils;

	@Override
	public boolean handleMsg(RetryMsg msg) throws ServerNoResponseException {
		try {
			// headers are stored joined by a literal '$'
			String[] headers = msg.headers != null ? msg.headers.split("\\$")
					: null;
			// HttpMethod.valueOf throws for an unknown method name, which falls into the generic
			// catch and yields false.
			_ajaxUtils.callServerWithRetry(msg.targetUrl,
					HttpMethod.valueOf(msg.requestType), msg.payload,
					headers, msg.retryCount, RetryMsgType.NONE);
			return true;
		} catch (ServerNoResponseException se) {
			LogServices.warning("Server is down. stop sending some messages to server.");
			throw se;
		} catch (Exception e) {
			LogServices.error("Got the following error when retry sending message to server", e);
			return false;
		}
	}

}
