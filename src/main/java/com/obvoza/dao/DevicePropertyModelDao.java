package com.obvoza.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.DevicePropertyModel;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class DevicePropertyModelDao {

	public synchronized List<DevicePropertyModel> getAll() {
		return new Select().from(DevicePropertyModel.class).execute();
	}

	public synchronized DevicePropertyModel findByKey(String key) {
		return new Select().from(DevicePropertyModel.class).where(DevicePropertyModel.COLUMN_KEY + " = ?", key).executeSingle();
	}

	public synchronized List<DevicePropertyModel> findByKeys(List<String> keys) {
		if (keys == null || keys.isEmpty()) {
			return new ArrayList<DevicePropertyModel>();
		}
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			placeholders.append(i == 0 ? "?" : ", ?");
		}
		return new Select().from(DevicePropertyModel.class)
				.where(DevicePropertyModel.COLUMN_KEY + " IN (" + placeholders + ")", keys.toArray())
				.execute();
	}

	/**
	 * Saves every model in one transaction.
	 */
	public synchronized void saveAll(List<DevicePropertyModel> models) {
		ActiveAndroid.beginTransaction();
		try {
			for (DevicePropertyModel model : models) {
				model.save();
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}

	public synchronized void deleteAll() {
		new Delete().from(DevicePropertyModel.class).execute();
	}
}
