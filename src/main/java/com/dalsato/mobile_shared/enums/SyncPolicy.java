/*
 * Three sync policy values: OnlyOnWifi, Always and OnMaliciousOnly.
 */
package com.dalsato.mobile_shared.enums;

public enum SyncPolicy {
	OnlyOnWifi,
	Always, 	
	OnMaliciousOnly;
}
