package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.google.inject.Singleton;
import com.obvoza.model.URLThreatFactorsModel;

@Singleton
public class URLThreatFactorsModelDao {
	
	public void deleteAll()
	{
		new Delete().from(URLThreatFactorsModel.class).execute();
	}
}
