package com.obvoza.components.services.dex.impl;

import android.content.Context;

import com.google.inject.Inject;
import com.obvoza.common.DexLoader;
import com.obvoza.common.logging.LogServices;
import com.obvoza.components.services.dex.DexLoadTask;

import java.util.Random;

import roboguice.RoboGuice;

public class DexLoadTaskImpl implements DexLoadTask {

	private static final long serialVersionUID = -6576762577373649501L;
	
	@Inject
	DexLoader _dexLoader;
	
	boolean pending = true;
	
	// retry delay between 11 and 20 minutes
	Random random = new Random();
	
	@Override
	public void load(Context context) {
		// Injection happens here, not at construction, so _dexLoader is null until load runs.
		RoboGuice.injectMembers(context, this);
		
		try {
			_dexLoader.loadDex();
			pending = false;
			LogServices.info("Loaded dex");
		} catch (Exception e) {
			LogServices.warning("Could not load dex. Will try later", e);
			_dexLoader.setDexEnabled(false);
			pending = true;
		}
		
	}
	
	@Override
	public boolean isPending() {
		return pending;
	}
	
	@Override
	public int getRetryDelay() {
		// Returns 600000 ms plus 1 to 10 minutes, so 11 to 20 minutes; for example, nextInt
		// returning 4 gives 600000 + 300000 = 900000 ms.
		return 600000 + (random.nextInt(10) + 1) * 60 * 1000;
	}
}
