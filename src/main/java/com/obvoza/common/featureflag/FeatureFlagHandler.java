/*
 * Connects the app to LaunchDarkly feature flags, identifying the user by the tenant name kept in
 * AppPrefs. initClient builds the client once and blocks for up to ten seconds while it starts.
 * updateUser re-identifies after a tenant change and falls back to initClient when no ready client
 * exists. resetUser first stores the default tenant name and then calls updateUser. Flag reads go
 * through the library's static LDClient.get() rather than the stored field, and a
 * LaunchDarklyException during a read yields false.
 */
package com.obvoza.common.featureflag;

import static com.obvoza.common.logging.LogServices.error;
import static com.obvoza.common.logging.LogServices.info;
import static com.obvoza.common.logging.LogServices.verbose;
import static com.obvoza.common.logging.LogServices.warning;

import android.app.Application;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.ResourceIds;
import com.obvoza.common.prefs.AppPrefs;
import com.launchdarkly.android.FeatureFlagChangeListener;
import com.launchdarkly.android.LDClient;
import com.launchdarkly.android.LDConfig;
import com.launchdarkly.android.LDUser;
import com.launchdarkly.android.LaunchDarklyException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Singleton
public class FeatureFlagHandler implements FeatureFlagChangeListener {

    private Context context;
    private AppPrefs prefs;
    /**
     * Set only when the init future completes in time. On failure it stays null or keeps its
     * previous value.
     */
    private LDClient ldClient;

    @Inject
    public FeatureFlagHandler(Context context, AppPrefs prefs) {

        this.context = context;
        this.prefs = prefs;
    }

    public void initClient() {

    	try {
    		
	        // Returning early stops repeated calls from starting a second client. A client that
	        // exists but is not initialized is built again.
	        if (ldClient != null && ldClient.isInitialized()) {
	            verbose("LaunchDarkly Client is already initialized");
	            return;
	        }

			info("initializing LaunchDarkly Client ...");

	        LDUser user = new LDUser.Builder(prefs.getTenantName()).build();
	
	        // The same interval drives foreground and background polling, and streaming is off, so
	        // flag changes arrive only by polling.
	        LDConfig config = new LDConfig.Builder()
	                .setMobileKey(context.getString(ResourceIds.ld_mobile_id))
	                .setPollingIntervalMillis(prefs.getLaunchDarklyPollingInterval())
	                .setBackgroundPollingIntervalMillis(prefs.getLaunchDarklyPollingInterval())
	                .setStream(false)
	                .build();
	
	        Future<LDClient> future = LDClient.init((Application) context.getApplicationContext(), config, user);
	        try {
	            // Blocks the calling thread for up to ten seconds. On timeout, interruption or
	            // failure, the error is logged and the method returns normally.
	            ldClient = future.get(10, TimeUnit.SECONDS);
	        } catch (InterruptedException | ExecutionException | TimeoutException e) {
				error("Exception when awaiting LaunchDarkly Client initialization", e);
	        }

    	} catch (Exception ex) {
    		error("Error while initializing LaunchDarkly", ex);
    	}
    }
    
    public void updateUser() {
    	
    	try {
    		
			info("updating LaunchDarkly user...");
    		
            if (ldClient != null && ldClient.isInitialized()) {
                LDUser user = new LDUser.Builder(prefs.getTenantName()).build();
                ldClient.identify(user);
            } else {
    			warning("LaunchDarkly Client is not initialized (updateUser)");

            	// initClient builds its user from the current tenant name, so the new tenant still
            	// takes effect on this path.
            	initClient();
            }
    	} catch (Exception ex) {
    		error("LaunchDarkly test error", ex);
    	}
    }
    
    public void resetUser() {
		info("resetting LaunchDarkly user...");

        // The tenant name is overwritten in prefs before updateUser runs, so the rebuilt user
        // carries the default resource value.
        prefs.setTenantName(context.getString(ResourceIds.ld_default_user));
        updateUser();
    }

    @Override
    public void onFeatureFlagChange(String flagKey) {
        verbose(String.format("LaunchDarkly onFeatureFlagChange %s : %s", flagKey, evaluateFlag(flagKey, false)));
    }

    public boolean isFlagEnabled(String flagKey) {
        return evaluateFlag(flagKey, false);
    }

    /**
     * Returns defaultValue when LDClient.get() or the variation lookup throws
     * LaunchDarklyException; both public callers pass false.
     */
    private boolean evaluateFlag(String flagKey, boolean defaultValue) {
        boolean returnValue;
        try {
            returnValue = LDClient.get().boolVariation(flagKey, defaultValue);
            verbose(String.format("LaunchDarkly FF - value for key: %s - %s", flagKey, String.valueOf(returnValue)));
        } catch (LaunchDarklyException e) {
            returnValue = defaultValue;
            error(String.format("Error getting LaunchDarkly FF: %s", flagKey), e);
        }
        return returnValue;
    }
}
