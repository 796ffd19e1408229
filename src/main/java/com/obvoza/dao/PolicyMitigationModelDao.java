package com.obvoza.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.PolicyMitigationModel;
import com.obvoza.model.policy.PolicyMitigationItem;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class PolicyMitigationModelDao {

	public synchronized PolicyMitigationModel findByName(String name) {
		return new Select().from(PolicyMitigationModel.class).where(PolicyMitigationModel.COLUMN_NAME + " = ?", name).executeSingle();
	}

	public synchronized List<PolicyMitigationModel> findByNames(String[] names) {
		if (names == null || names.length == 0) {
			return new ArrayList<PolicyMitigationModel>();
		}
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			placeholders.append(i == 0 ? "?" : ", ?");
		}
		return new Select().from(PolicyMitigationModel.class)
				.where(PolicyMitigationModel.COLUMN_NAME + " IN (" + placeholders + ")", (Object[]) names)
				.execute();
	}

	public synchronized int countAll() {
		return new Select().from(PolicyMitigationModel.class).count();
	}

	/**
	 * Replaces the stored mitigations with those of the downloaded policy, in one transaction.
	 */
	public synchronized void syncItems(List<PolicyMitigationItem> items) {
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(PolicyMitigationModel.class).execute();
			if (items != null) {
				for (PolicyMitigationItem item : items) {
					new PolicyMitigationModel(item).save();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
