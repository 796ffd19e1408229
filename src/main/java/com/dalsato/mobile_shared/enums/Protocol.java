/*
 * Four transport protocol values: TCP, TCP6, UDP and UDP6.
 */
package com.dalsato.mobile_shared.enums;

public enum Protocol {
	TCP,
	TCP6,
	UDP,
	UDP6
}
