package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.SMSMessagesModel;

import java.util.List;

@Singleton
public class SMSMessagesModelDao {

	public synchronized List<SMSMessagesModel> getAll() {
		return new Select().from(SMSMessagesModel.class).execute();
	}

	public synchronized void save(SMSMessagesModel model) {
		model.save();
	}

	public synchronized void deleteAll() {
		new Delete().from(SMSMessagesModel.class).execute();
	}
}
