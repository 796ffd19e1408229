package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.DeviceDetectedAttributeModel;

import java.util.List;

@Singleton
public class DeviceDetectedAttributeModelDao {

	public synchronized void save(DeviceDetectedAttributeModel attribute) {
		attribute.save();
	}

	public synchronized void delete(DeviceDetectedAttributeModel attribute) {
		attribute.delete();
	}

	public synchronized void deleteAll() {
		new Delete().from(DeviceDetectedAttributeModel.class).execute();
	}

	public synchronized int countByType(String type) {
		return new Select().from(DeviceDetectedAttributeModel.class)
				.where(DeviceDetectedAttributeModel.COLUMN_TYPE + " = ?", type).count();
	}

	public synchronized DeviceDetectedAttributeModel findByAttribute(String attributeId, String msgThreadId, String type) {
		return new Select().from(DeviceDetectedAttributeModel.class)
				.where(DeviceDetectedAttributeModel.COLUMN_ATTRIBUTE_ID + " = ?", attributeId)
				.and(DeviceDetectedAttributeModel.COLUMN_MSG_THREAD_ID + " = ?", msgThreadId)
				.and(DeviceDetectedAttributeModel.COLUMN_TYPE + " = ?", type)
				.executeSingle();
	}

	public synchronized List<DeviceDetectedAttributeModel> findByState(String state) {
		return new Select().from(DeviceDetectedAttributeModel.class)
				.where(DeviceDetectedAttributeModel.COLUMN_STATE + " = ?", state).execute();
	}

	public synchronized List<DeviceDetectedAttributeModel> findByStateNot(String state) {
		return new Select().from(DeviceDetectedAttributeModel.class)
				.where(DeviceDetectedAttributeModel.COLUMN_STATE + " IS NOT ?", state).execute();
	}

	public synchronized List<DeviceDetectedAttributeModel> findByTypeAndState(String type, String state) {
		return new Select().from(DeviceDetectedAttributeModel.class)
				.where(DeviceDetectedAttributeModel.COLUMN_TYPE + " = ?", type)
				.and(DeviceDetectedAttributeModel.COLUMN_STATE + " = ?", state)
				.execute();
	}

	/**
	 * Attributes of the type in the state whose event time is at or after startTime.
	 */
	public synchronized List<DeviceDetectedAttributeModel> findByTypeStateSince(String type, String state, long startTime) {
		return new Select().from(DeviceDetectedAttributeModel.class)
				.where(DeviceDetectedAttributeModel.COLUMN_TYPE + " = ?", type)
				.and(DeviceDetectedAttributeModel.COLUMN_STATE + " = ?", state)
				.and(DeviceDetectedAttributeModel.COLUMN_EVENT_TIMESTAMP + " >= ?", startTime)
				.execute();
	}
}
