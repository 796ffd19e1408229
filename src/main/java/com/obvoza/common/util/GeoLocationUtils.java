/*
 * Picks the most accurate recent location from the location manager's cached fixes, one per
 * provider. A freshness window in minutes comes from app preferences. Each provider's last known
 * fix is skipped if it is older than that window. Among the fixes left, the one with the smallest
 * accuracy value wins. No new fix is requested; only cached fixes are read.
 */
package com.obvoza.common.util;

import android.location.Location;
import android.location.LocationManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

@Singleton
public class GeoLocationUtils {

    private LocationManager mLocationManager;
    private AppPrefs mPersistanceManager;

    @Inject
    public GeoLocationUtils(LocationManager locationManager, AppPrefs persistanceManager) {
        this.mLocationManager = locationManager;
        this.mPersistanceManager = persistanceManager;
    }

    /**
     * Returns null when there are no providers, or when no provider yields a fix that is fresh
     * enough without throwing.
     */
    public Location getBestLocation() {
        Location bestLocation = null;
        List<String> providers = mLocationManager.getAllProviders();
        if (CollectionUtils.isNotEmpty(providers)) {
            long now = System.currentTimeMillis();
            // Converts the preference from minutes to milliseconds, e.g. 5 becomes 5 * 60 * 1000 =
            // 300000.
            long validLocationTime = mPersistanceManager.getGeoLocationValidTimeMin() * 60 * 1000;

            for (String provider : providers) {
                try {
                    Location loc = mLocationManager.getLastKnownLocation(provider);
                    if (loc != null) {
                        long locTime = now - loc.getTime();
                        // The comparison is strict, so a fix exactly as old as the window is
                        // rejected; with a 300000 ms window, a fix taken 299999 ms ago is kept.
                        boolean isValidLocation = locTime < validLocationTime;
                        if (!isValidLocation) {
                            LogServices.info(String.format("Location [%s] is invalid. Taken %s millis ago.\n%s ", provider, locTime, loc.toString()));
                            continue;
                        }
                        LogServices.info(String.format("Location [%s] is valid. Taken %s millis ago.\n%s ", provider, locTime, loc.toString()));

                        if (bestLocation == null) {
                            bestLocation = loc;
                        } else {
                            // A smaller accuracy value means a tighter radius; on a tie the
                            // earlier provider's fix stays.
                            if (loc.getAccuracy() < bestLocation.getAccuracy()) {
                                bestLocation = loc;
                                LogServices.info("Location [%s] is better than previous");
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure from one provider is logged and the loop moves on, so one failing
                    // provider does not stop the others from being checked.
                    LogServices.warning(String.format("Error getting location [%s]:", provider), e);
                }
            }
        }
        return bestLocation;
    }
}
