package com.obvoza.detection;

import java.util.Set;

public class Analyzer {
	
	private long nativeHandle;
	
	public Analyzer(String rulePath) {
		
		nativeHandle = init(rulePath);
	}
	
	public void release() {
		destroy(nativeHandle);
		nativeHandle = 0;
	}
	
	@Override
	protected void finalize() {
		if (0 != nativeHandle)
			release();
	}
	
	public boolean scan(final Set<String> files, StringBuilder report) {
		return run(nativeHandle, files, report);
	}
	
	private native long init(String postFix);
	private native void destroy(long handle);
	private native boolean run(long handle, final Set<String> files, StringBuilder report);
	
	public native static void workDir(String newWorkDir);
	public native static boolean updateYaraRules(int newRulesVersion, String rulesPath);
	


}
