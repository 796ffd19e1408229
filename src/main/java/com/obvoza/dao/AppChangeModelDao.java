package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.AppChangeModel;

import java.util.concurrent.TimeUnit;

@Singleton
public class AppChangeModelDao {

	/**
	 * Rows whose last change is older than this are expired.
	 */
	private static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(24);

	public synchronized AppChangeModel findByPackageAndVersion(String packageName, String version) {
		return new Select().from(AppChangeModel.class)
				.where(AppChangeModel.COLUMN_PACKAGE_NAME + " = ?", packageName)
				.and(AppChangeModel.COLUMN_VERSION + " = ?", version)
				.executeSingle();
	}

	/**
	 * The row of this package and version when it changed within the last 24 hours, else null.
	 */
	public synchronized AppChangeModel findRecent(String packageName, String version) {
		return new Select().from(AppChangeModel.class)
				.where(AppChangeModel.COLUMN_PACKAGE_NAME + " = ?", packageName)
				.and(AppChangeModel.COLUMN_VERSION + " = ?", version)
				.and(AppChangeModel.COLUMN_TIMESTAMP + " >= ?", System.currentTimeMillis() - EXPIRY_MILLIS)
				.executeSingle();
	}

	/**
	 * Marks the package and version as changed now, adding its row when there is none.
	 */
	public synchronized void recordChange(String packageName, String version) {
		AppChangeModel model = findOrCreate(packageName, version);
		model.timestamp = System.currentTimeMillis();
		model.save();
	}

	public synchronized void incrementCounter(String packageName, String version) {
		AppChangeModel model = findOrCreate(packageName, version);
		model.count++;
		model.save();
	}

	public synchronized void resetCounter(String packageName, String version) {
		AppChangeModel model = findByPackageAndVersion(packageName, version);
		if (model != null) {
			model.count = 0;
			model.save();
		}
	}

	public synchronized void deleteExpired() {
		new Delete().from(AppChangeModel.class)
				.where(AppChangeModel.COLUMN_TIMESTAMP + " < ?", System.currentTimeMillis() - EXPIRY_MILLIS)
				.execute();
	}

	/**
	 * Every lookup reads the table itself, so there is no cached state to reload.
	 */
	public void refresh() {
	}

	private AppChangeModel findOrCreate(String packageName, String version) {
		AppChangeModel model = findByPackageAndVersion(packageName, version);
		return model != null ? model : new AppChangeModel(packageName, version, System.currentTimeMillis());
	}
}
