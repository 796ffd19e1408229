package com.obvoza.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.ScannedAppsModel;

import java.util.List;

@Singleton
public class ScannedAppsModelDao {

	public synchronized List<ScannedAppsModel> getAll() {
		return new Select().from(ScannedAppsModel.class).execute();
	}

	/**
	 * Saves every model in one transaction.
	 */
	public synchronized void saveAll(List<ScannedAppsModel> models) {
		ActiveAndroid.beginTransaction();
		try {
			for (ScannedAppsModel model : models) {
				model.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public synchronized int count() {
		return new Select().from(ScannedAppsModel.class).count();
	}

	public synchronized void deleteAll() {
		new Delete().from(ScannedAppsModel.class).execute();
	}
}
