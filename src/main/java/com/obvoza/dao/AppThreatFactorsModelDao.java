package com.obvoza.dao;

import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.model.AppThreatFactorsModel;

import java.util.List;

@Singleton
public class AppThreatFactorsModelDao {

	public synchronized List<AppThreatFactorsModel> getAll() {
		return new Select().from(AppThreatFactorsModel.class).execute();
	}

	public synchronized void save(AppThreatFactorsModel model) {
		model.save();
	}

	public synchronized void delete(AppThreatFactorsModel model) {
		model.delete();
	}
}
