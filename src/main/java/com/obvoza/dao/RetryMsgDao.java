package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.RetryMsg;

import java.util.List;

@Singleton
public class RetryMsgDao {

	private static final String SEND_ORDER = RetryMsg.COLUMN_PRIORITY + " DESC, Id ASC";

	public synchronized void save(RetryMsg msg) {
		msg.save();
	}

	public synchronized void insert(RetryMsg msg) {
		msg.save();
	}

	/**
	 * Overwrites the stored message with the same target URL and retry type, or adds msg when
	 * there is none.
	 */
	public synchronized void update(RetryMsg msg) {
		RetryMsg existing = new Select().from(RetryMsg.class)
				.where(RetryMsg.COLUMN_TARGET_URL + " = ?", msg.targetUrl)
				.and(RetryMsg.COLUMN_RETRY_TYPE + " = ?", msg.retryType)
				.executeSingle();
		if (existing == null) {
			msg.save();
		} else {
			existing.requestType = msg.requestType;
			existing.payload = msg.payload;
			existing.headers = msg.headers;
			existing.retryCount = msg.retryCount;
			existing.ttl = msg.ttl;
			existing.serverFailureSupport = msg.serverFailureSupport;
			existing.priority = msg.priority;
			existing.save();
		}
	}

	public synchronized void delete(RetryMsg msg) {
		msg.delete();
	}

	public synchronized void deleteAll() {
		new Delete().from(RetryMsg.class).execute();
	}

	public synchronized void deleteByTarget(String targetUrl) {
		new Delete().from(RetryMsg.class).where(RetryMsg.COLUMN_TARGET_URL + " = ?", targetUrl).execute();
	}

	/**
	 * Messages sent in the first pass, highest priority first, then oldest first.
	 */
	public synchronized List<RetryMsg> findNonServerFailureSupported() {
		return new Select().from(RetryMsg.class).where(RetryMsg.COLUMN_SERVER_FAILURE_SUPPORT + " = ?", false)
				.orderBy(SEND_ORDER).execute();
	}

	/**
	 * Messages that may still be sent while the server is failing, in the same order.
	 */
	public synchronized List<RetryMsg> findServerFailureSupported() {
		return new Select().from(RetryMsg.class).where(RetryMsg.COLUMN_SERVER_FAILURE_SUPPORT + " = ?", true)
				.orderBy(SEND_ORDER).execute();
	}

	public synchronized boolean hasHighPriority() {
		return new Select().from(RetryMsg.class).where(RetryMsg.COLUMN_PRIORITY + " > ?", 0).exists();
	}

	public synchronized int getCount() {
		return new Select().from(RetryMsg.class).count();
	}
}
