/*
 * Seven root indicator values, such as DMVerityDisabled and SUFileFound.
 */
package com.dalsato.mobile_shared.general;

public enum RootIndicator {
    DMVerityActivated,
    DMVerityDisabled,
    SUPartitionAdded,
    SystemPartitionWritable,
    SUFileFound,
    RootedAdvanced,
    RootedNonCommunity
}
