package com.obvoza.dao;

import com.activeandroid.query.Select;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.model.BasicThreat;

import java.util.List;

@Singleton
public class BasicThreatDao {

	public synchronized List<BasicThreat> getAll() {
		return new Select().from(BasicThreat.class).execute();
	}

	public synchronized BasicThreat findByThreatId(String threatId) {
		return new Select().from(BasicThreat.class).where(BasicThreat.COLUMN_THREAT_ID + " = ?", threatId).executeSingle();
	}

	public synchronized boolean exists(String threatId) {
		return new Select().from(BasicThreat.class).where(BasicThreat.COLUMN_THREAT_ID + " = ?", threatId).exists();
	}

	public synchronized void save(BasicThreat threat) {
		threat.save();
	}

	/**
	 * Overwrites the stored threat with the same threatId, or adds threat when there is none.
	 */
	public synchronized void saveOrUpdate(BasicThreat threat) {
		BasicThreat existing = findByThreatId(threat.threatId);

		if (existing == null) {
			threat.save();
			LogServices.verbose(String.format("Adding new BasicThreat:\n%s", threat.toString()));
		} else {
			existing.clone(threat);
			existing.save();
			LogServices.verbose(String.format("Updating BasicThreat:\n%s", existing.toString()));
		}
	}

	public synchronized void delete(BasicThreat threat) {
		threat.delete();
	}
}
