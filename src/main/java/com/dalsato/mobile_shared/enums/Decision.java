/*
 * Three-valued decision: YES, NO or UNDECIDED, declared in that order.
 */
package com.dalsato.mobile_shared.enums;

public enum Decision {
	YES,
	NO,
	UNDECIDED;
}
