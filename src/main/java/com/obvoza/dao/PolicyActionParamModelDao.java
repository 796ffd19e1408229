package com.obvoza.dao;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.PolicyActionParamModel;
import com.obvoza.model.policy.PolicyActionParam;

import java.util.List;

@Singleton
public class PolicyActionParamModelDao {

	public synchronized PolicyActionParamModel findByAction(String action) {
		return new Select().from(PolicyActionParamModel.class).where(PolicyActionParamModel.COLUMN_ACTION + " = ?", action).executeSingle();
	}

	/**
	 * Replaces the stored parameters with those of the downloaded policy, in one transaction.
	 */
	public synchronized void syncParams(List<PolicyActionParam> params) {
		ActiveAndroid.beginTransaction();
		try {
			new Delete().from(PolicyActionParamModel.class).execute();
			if (params != null) {
				for (PolicyActionParam param : params) {
					new PolicyActionParamModel(param).save();
				}
			}
			ActiveAndroid.setTransactionSuccessful();
		} finally {
			ActiveAndroid.endTransaction();
		}
	}
}
