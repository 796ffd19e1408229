package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An event waiting in the "event_msg" table until EventMsgQueueService hands the events of one
 * type (a ScanMode name) to their handler together. ttl is the time in milliseconds after which
 * the event is dropped unsent.
 */
@Table(name = EventMsg.TABLE_NAME)
public class EventMsg extends Model {

	public static final String TABLE_NAME = "event_msg";

	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_RETRY_COUNT = "retry_count";
	public static final String COLUMN_TTL = "ttl";
	public static final String COLUMN_PRIORITY = "priority";

	@Column(name = COLUMN_TYPE)
	public String type;

	@Column(name = COLUMN_DATA)
	public String data;

	@Column(name = COLUMN_RETRY_COUNT)
	public int retryCount;

	@Column(name = COLUMN_TTL)
	public long ttl;

	@Column(name = COLUMN_PRIORITY)
	public int priority;

	/**
	 * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
	 */
	public EventMsg() {
	}

	public EventMsg(String type, String data, int retryCount, long ttl, int priority) {
		this.type = type;
		this.data = data;
		this.retryCount = retryCount;
		this.ttl = ttl;
		this.priority = priority;
	}

	@Override
	public String toString() {
		return String.format("EventMsg [id: %s, type: %s, priority: %s, ttl: %s]", getId(), type, priority, ttl);
	}
}
