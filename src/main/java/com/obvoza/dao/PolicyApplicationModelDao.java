package com.obvoza.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.PolicyApplicationModel;
import com.obvoza.model.policy.PolicyItem;

import java.util.List;

@Singleton
public class PolicyApplicationModelDao {

	/**
	 * A policy entry of the package or of the app's sha; null when there is none.
	 */
	public synchronized PolicyApplicationModel findByPackageOrSha(String packageName, String sha) {
		return new Select().from(PolicyApplicationModel.class)
				.where(PolicyApplicationModel.COLUMN_PACKAGE_NAME + " = ? OR " + PolicyApplicationModel.COLUMN_SHA + " = ?", packageName, sha)
				.executeSingle();
	}

	/**
	 * Replaces the stored entries with the application and binary items of the downloaded
	 * policy, in one transaction.
	 */
	public synchronized void syncItems(List<PolicyItem> items) {
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(PolicyApplicationModel.class).execute();
			if (items != null) {
				for (PolicyItem item : items) {
					new PolicyApplicationModel(item).save();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
