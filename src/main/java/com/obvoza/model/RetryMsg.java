package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A request waiting in the "retry_msg" table until RetrySendHttpMsgService hands it to the
 * handler of its retryType. ttl is the time in milliseconds after which it is dropped unsent;
 * messages with a higher priority are sent first.
 */
@Table(name = RetryMsg.TABLE_NAME)
public class RetryMsg extends Model {

	public static final String TABLE_NAME = "retry_msg";

	public static final String COLUMN_TARGET_URL = "target_url";
	public static final String COLUMN_RETRY_TYPE = "retry_type";
	public static final String COLUMN_REQUEST_TYPE = "request_type";
	public static final String COLUMN_PAYLOAD = "payload";
	public static final String COLUMN_HEADERS = "headers";
	public static final String COLUMN_RETRY_COUNT = "retry_count";
	public static final String COLUMN_TTL = "ttl";
	public static final String COLUMN_SERVER_FAILURE_SUPPORT = "server_failure_support";
	public static final String COLUMN_PRIORITY = "priority";

	@Column(name = COLUMN_TARGET_URL)
	public String targetUrl;

	@Column(name = COLUMN_RETRY_TYPE)
	public String retryType;

	@Column(name = COLUMN_REQUEST_TYPE)
	public String requestType;

	@Column(name = COLUMN_PAYLOAD)
	public String payload;

	/**
	 * Headers joined with "$".
	 */
	@Column(name = COLUMN_HEADERS)
	public String headers;

	@Column(name = COLUMN_RETRY_COUNT)
	public int retryCount;

	@Column(name = COLUMN_TTL)
	public long ttl;

	@Column(name = COLUMN_SERVER_FAILURE_SUPPORT)
	public boolean serverFailureSupport;

	@Column(name = COLUMN_PRIORITY)
	public int priority;

	/**
	 * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
	 */
	public RetryMsg() {
	}

	public RetryMsg(String targetUrl, String retryType, String requestType, String payload, String headers,
			int retryCount, long ttl) {
		this.targetUrl = targetUrl;
		this.retryType = retryType;
		this.requestType = requestType;
		this.payload = payload;
		this.headers = headers;
		this.retryCount = retryCount;
		this.ttl = ttl;
	}

	public RetryMsg(String targetUrl, String retryType, String requestType, String payload, String headers,
			int retryCount, long ttl, int priority) {
		this(targetUrl, retryType, requestType, payload, headers, retryCount, ttl);
		this.priority = priority;
	}

	public RetryMsg(String targetUrl, String retryType, String requestType, String payload, String headers,
			int retryCount, long ttl, boolean serverFailureSupport) {
		this(targetUrl, retryType, requestType, payload, headers, retryCount, ttl);
		this.serverFailureSupport = serverFailureSupport;
	}

	@Override
	public String toString() {
		return String.format("RetryMsg [id: %s, retryType: %s, requestType: %s, priority: %s, ttl: %s]", getId(),
				retryType, requestType, priority, ttl);
	}
}
