package com.obvoza.components.categories.fragments;

/**
 * NA is what the no-source click listener sends, paired with a null package name.
 */
public enum InstallSource {
	GOOGLE_PLAY, SYSTEM, UNKNOWN_SOURCE, NA
}
