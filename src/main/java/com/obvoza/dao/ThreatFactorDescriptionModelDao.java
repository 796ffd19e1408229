package com.obvoza.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.model.ThreatFactorDescriptionModel;
import com.obvoza.model.policy.ThreatFactorDescription;

import java.util.List;

@Singleton
public class ThreatFactorDescriptionModelDao {	
	
	public synchronized List<ThreatFactorDescriptionModel> getAll() 
	{
		return new Select().from(ThreatFactorDescriptionModel.class).execute();
	}
	
	public synchronized ThreatFactorDescriptionModel getByName(String name) 
	{
		return new Select().from(ThreatFactorDescriptionModel.class).where("name = ?", name).executeSingle();
	}
	
	public synchronized void add(ThreatFactorDescription threatFactor) {
		upsert(new ThreatFactorDescriptionModel(threatFactor));
		
	}

	public synchronized void upsert(ThreatFactorDescriptionModel threatFactor) {
		ThreatFactorDescriptionModel existingThreatFactor = getByName(threatFactor.name);
		
		if (existingThreatFactor == null)
		{
			threatFactor.save();
			LogServices.verbose(String.format("Adding new ThreatFactor:\n%s", threatFactor.toString()));
		}
		else
		{
			existingThreatFactor.clone(threatFactor);
			existingThreatFactor.save();
			LogServices.verbose(String.format("Updating ThreatFactor:\n%s", existingThreatFactor.toString()));
		}
		
	}


	public synchronized void delete(ThreatFactorDescriptionModel threatFactorDescription) {
		new Delete().from(ThreatFactorDescriptionModel.class).where("name = ?", threatFactorDescription.name).execute();	
	}

}
