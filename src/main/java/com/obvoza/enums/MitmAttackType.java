package com.obvoza.enums;

/**
 * Constants only; NONE is the value for no attack type applying.
 */
public enum MitmAttackType
{
	CAPTIVE,
	STRIPPING,
	PINNING,
	INVALID_CERT,
	NONE;
}
