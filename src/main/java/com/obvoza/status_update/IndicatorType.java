/*
 * Kinds of work passed to indicator listeners on start and stop.
 */
package com.obvoza.status_update;

public enum IndicatorType
{
	Malware, 
	Behaviour, 
	Network, 
	FastAnalysis, 
	General, 
	Error, 
	ProcessApps,
	
	AnalyzeApps;
}
