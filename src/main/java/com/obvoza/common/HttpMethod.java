package com.obvoza.common;

/**
 * Constants for HTTP methods
 * 
 *
 */
public enum HttpMethod 
{
	/**
	 * EnumSwitchMap indexes by ordinal at runtime, so reordering these constants changes no
	 * mapping.
	 */
	Get, Post
}
