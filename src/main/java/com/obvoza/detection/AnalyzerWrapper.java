package com.obvoza.detection;

import com.google.inject.Singleton;

@Singleton
public class AnalyzerWrapper
{
	public Analyzer createAnalyzer(String postFix)
	{
		return new Analyzer(postFix);
	}
	
	public void setWorkDir(String workDir)
	{
		Analyzer.workDir(workDir);
	}
	
	public boolean updateRules(int rulesVersion, String rulesPath)
	{
		return Analyzer.updateYaraRules(rulesVersion, rulesPath);
	}
}
