/*
 * Two feature categories, traffic and connectivity, declared with lowercase names.
 */
package com.dalsato.mobile_shared.enums;

public enum FeatureCategory {
	traffic,
	connectivity
}
