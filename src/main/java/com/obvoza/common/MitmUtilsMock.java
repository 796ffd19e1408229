/*
 * Stands in for MitmUtils with one shared instance. Its checks always report MitmAttackType.NONE
 * with a null detail, and its update does nothing.
 */
package com.obvoza.common;

import android.util.Pair;

import com.obvoza.common.logging.LogServices;
import com.obvoza.common.util.MitmUtils;
import com.obvoza.enums.MitmAttackType;
import com.dalsato.mobile_shared.model.DeviceProperty;

import java.util.List;

public class MitmUtilsMock implements MitmUtils {

	private static MitmUtils instance = new MitmUtilsMock();
	
	/**
	 * Logs a warning on every call before returning the shared instance.
	 */
	public static synchronized MitmUtils getInstance(){
		LogServices.warning("Using Mitm mock!");
		if(instance == null){
			return new MitmUtilsMock();
		}
		return instance;
	}
		
	private MitmUtilsMock() {
		
	}
	
	@Override
	public Pair<MitmAttackType, String> isTeudaStubing(List<DeviceProperty> list) {
		return Pair.create(MitmAttackType.NONE, null);
	}
	
	@Override
	public Pair<MitmAttackType, String> isMatthewRosenfeld(List<DeviceProperty> list){
		return Pair.create(MitmAttackType.NONE, null);
	}

	/**
	 * Accepts any list and changes nothing.
	 */
	@Override
	public void updateToBeeShvat(List<DeviceProperty> list){
	}
}
