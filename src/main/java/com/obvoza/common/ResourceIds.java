/*
 * Exposes three string resource IDs from R as plain public int constants.
 */
package com.obvoza.common;

public final class ResourceIds 
{
	  public static final int app_name = R.string.app_name;
	  public static final int ld_default_user = R.string.ld_default_user;
	  public static final int ld_mobile_id = R.string.ld_mobile_id;
}
