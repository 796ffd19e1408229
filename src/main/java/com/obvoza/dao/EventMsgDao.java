package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.EventMsg;

import java.util.List;

@Singleton
public class EventMsgDao {

	public synchronized void save(EventMsg msg) {
		msg.save();
	}

	/**
	 * All waiting events, highest priority first, then oldest first.
	 */
	public synchronized List<EventMsg> getAll() {
		return new Select().from(EventMsg.class).orderBy(EventMsg.COLUMN_PRIORITY + " DESC, Id ASC").execute();
	}

	public synchronized void delete(EventMsg msg) {
		msg.delete();
	}

	public synchronized void deleteAll() {
		new Delete().from(EventMsg.class).execute();
	}

	public synchronized int getCount() {
		return new Select().from(EventMsg.class).count();
	}
}
