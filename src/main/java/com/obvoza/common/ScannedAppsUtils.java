/*
 * Converts between app id strings and the ScannedAppsModel records held by the injected DAO, to
 * read the stored ids, save a set of ids and count records.
 */
package com.obvoza.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.dao.ScannedAppsModelDao;
import com.obvoza.model.ScannedAppsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

@Singleton
public class ScannedAppsUtils {
	
	@Inject
	ScannedAppsModelDao mScannedAppsModelDao;
	
	/**
	 * Duplicate ids collapse into one entry; a null or empty DAO result gives an empty set, not
	 * null.
	 */
	public Set<String> getScannedAppIds() {
		Set<String> scannedAppIds = new HashSet<String>();
		List<ScannedAppsModel> scannedAppsList = mScannedAppsModelDao.getAll();
		if(CollectionUtils.isNotEmpty(scannedAppsList)) {
			for(ScannedAppsModel scannedAppsModel : scannedAppsList) {
				scannedAppIds.add(scannedAppsModel.getAppId()); 
			}
		}
		return scannedAppIds;
	}
	
	public void saveScannedAppIds(Set<String> scannedAppIdsSet) {
		// A null or empty set skips the DAO, so saveAll never gets an empty list.
		if(CollectionUtils.isNotEmpty(scannedAppIdsSet)) {
			List<ScannedAppsModel> scannedAppsList = new ArrayList<ScannedAppsModel>();
			for(String scannedApp : scannedAppIdsSet) {
				scannedAppsList.add(new ScannedAppsModel(scannedApp));
			}
			mScannedAppsModelDao.saveAll(scannedAppsList);
		}
	}
	
	public int getScannedAppsCount() {
		return mScannedAppsModelDao.count();
	}
}
