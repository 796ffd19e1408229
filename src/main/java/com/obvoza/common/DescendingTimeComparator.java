package com.obvoza.common;

import com.obvoza.common.model.WifiEntry;

import java.util.Comparator;

/**
 * This class allows us to sort WifiEntries by their timestamp in a descending manner, always putting the latest item first
 *
 */
class DescendingTimeComparator implements Comparator<WifiEntry>
{
	final DeviceNetworkHelper checker;
	
	DescendingTimeComparator(DeviceNetworkHelper checker) {
		this.checker = checker;
	}
	@Override  
    public int compare(WifiEntry scan1, WifiEntry scan2)  
    {  
		return compareTimestamps(scan1, scan2);
    }

	/**
	 * Compares two entries so that the later timestamp comes first.
	 */
	public int compareTimestamps(WifiEntry first, WifiEntry second) {
		// Comparing second to first puts newer entries first: timestamps 200 and 100 give a
		// negative result. Using compareTo also avoids overflow from subtraction.
		return Long.valueOf(second.getTimestamp()).compareTo(first.getTimestamp());
	} 
}
