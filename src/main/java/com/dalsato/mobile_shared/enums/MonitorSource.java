/*
 * Enumerates five monitor sources: processes, sockets, traffic, files and events.
 */
package com.dalsato.mobile_shared.enums;

public enum MonitorSource {
	PROCESSES,
	SOCKETS,
	TRAFFIC,
	FILES,
	EVENTS;
}
