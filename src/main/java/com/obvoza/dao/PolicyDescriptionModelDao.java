package com.obvoza.dao;

import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.model.PolicyDescriptionModel;
import com.obvoza.model.policy.PolicyDescription;

import java.util.List;

@Singleton
public class PolicyDescriptionModelDao {

	public synchronized List<PolicyDescriptionModel> getAll() {
		return new Select().from(PolicyDescriptionModel.class).execute();
	}

	public synchronized PolicyDescriptionModel findByType(String type) {
		return new Select().from(PolicyDescriptionModel.class).where(PolicyDescriptionModel.COLUMN_TYPE + " = ?", type).executeSingle();
	}

	/**
	 * Overwrites the stored description of the same type, or adds it when there is none.
	 */
	public synchronized void save(PolicyDescription description) {
		PolicyDescriptionModel existing = findByType(description.getType());

		if (existing == null) {
			PolicyDescriptionModel model = new PolicyDescriptionModel(description);
			model.save();
			LogServices.verbose(String.format("Adding new PolicyDescription:\n%s", model.toString()));
		} else {
			existing.clone(description);
			existing.save();
			LogServices.verbose(String.format("Updating PolicyDescription:\n%s", existing.toString()));
		}
	}

	public synchronized void delete(PolicyDescriptionModel model) {
		model.delete();
	}
}
