package com.obvoza.policy.utils;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.dao.AppThreatFactorsModelDao;
import com.obvoza.model.AppThreatFactorsModel;
import com.obvoza.model.policy.AppThreatFactors;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.RandomUtils;

@Singleton
public class AppThreatFactorsUtils {

    private AppThreatFactorsModelDao modelDao;

    @Inject
    public AppThreatFactorsUtils(AppThreatFactorsModelDao modelDao) {
        this.modelDao = modelDao;
    }

    /**
     * Loads the cached threat factor models that are still valid and deletes the expired ones from the DB.
     *
     * @return app threat factors by app id
     */
    public Map<String, AppThreatFactors> loadCachedFactors() {
        Map<String, AppThreatFactors> factorsMap = new HashMap<>();
        boolean toCache;
        long currentTime = System.currentTimeMillis();
        try {
            List<AppThreatFactorsModel> models = modelDao.getAll();
            AppThreatFactors factors;
            for (AppThreatFactorsModel model : models) {
                // A negative validUntil is treated as 0, so that entry is expired. A validUntil
                // equal to the current time still counts as valid.
                toCache = currentTime <= (model.validUntil < 0 ? 0 : model.validUntil);
                if (!toCache) {
                    // Expired rows are deleted from the DB during the load, not just left out of
                    // the result.
                    modelDao.delete(model);
                    LogServices.verbose(String.format("Deleting TF:\n%s", model.toString()));
                    LogServices.info(String.format("Deleting TF: %s", model.appId));
                } else {
                    factors = new AppThreatFactors(model);
                    // If several models share an app id, the last one read replaces the earlier
                    // ones in the map.
                    factorsMap.put(factors.getAppId(), factors);
                }
            }
        } catch (Exception e) {
            // Any failure, including a failed delete, stops the scan. Entries collected before the
            // failure are still returned.
            LogServices.error("Error getting cached TFs");
        }
        return factorsMap;
    }

    /**
     * Caching app threats factors models in the DB
     *
     * @param detailsArray threat factor details of the app
     * @param appid        app id
     * @param validFor     app threat factors validity expiration
     */
    public void cacheFactors(AppThreatFactorsDetails detailsArray, String appid, long validFor) {
        try {
            // Any failure, such as a null detailsArray, is only logged, and nothing is cached for
            // this app.
            AppThreatFactorsModel model = new AppThreatFactorsModel(detailsArray.getHash(), appid,
                    Arrays.asList(detailsArray.getThreatFactors()), System.currentTimeMillis(), validFor, detailsArray.getState());
            modelDao.save(model);
            LogServices.verbose(String.format("Updating %s TFs", appid));
        } catch (Exception e) {
            LogServices.warning("Error while updating TF", e);
        }
    }

    /**
     * returns random cache duration in milliseconds.
     *
     * @return a random duration of 20 to 24 whole hours.
     */
    public long getCacheDuration() {
        // nextInt(5) returns 0 to 4, so hours is 20 to 24. For example, 22 hours gives 79,200,000
        // ms.
        int hours = RandomUtils.nextInt(5) + 20;
        return hours * 60 * 60 * 1000L;
    }
}
