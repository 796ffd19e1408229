package com.obvoza.tunneling.config;

/**
 * Supplies three configuration values.
 * @see PrefsUrlProvider
 */
public interface UrlProvider {
	
	/**
	 * Each getter returns a stored preference value; PrefsUrlProvider shows which one backs each.
	 */
	String getPrimaryUrl();
    
	String getSecondaryUrl();
	
	String getTertiaryUrl();
}
