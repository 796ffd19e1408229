package com.obvoza.detection;

import android.util.Log;

import com.obvoza.common.logging.LogServices;

import org.apache.commons.lang.StringUtils;

public class NativeLogger {
	
	private static final String NATIVE_LOG_TAG = "ON_DEVICE_NATIVE";
	
	
	public static void log(int type, String msg) {
		
		if (StringUtils.isEmpty(msg))
			return;
		
		String fullMessage = String.format("%s: %s", NATIVE_LOG_TAG, msg);
		
		switch (type) {
		
		
		case Log.DEBUG:
		case Log.VERBOSE:
			LogServices.verbose(fullMessage);
			break;
			
		case Log.INFO:
			LogServices.info(fullMessage);
			break;
			
		case Log.WARN:
			LogServices.warning(fullMessage);
			break;
			
		case Log.ERROR:
			LogServices.error(fullMessage);
			break;
			
		
		default:
			break;
		}
		
	}

}
