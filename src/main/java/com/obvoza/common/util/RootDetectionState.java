package com.obvoza.common.util;

/**
 * Constant order fixes ordinal values. Keep the order if ordinals are stored or compared anywhere.
 */
public enum RootDetectionState {

    /**
     * Code running normally, no detection occurred
     */
    Normal,

    /**
     * Running normally while developer mode is on.
     */
    NormalDMOn,

    /**
     * The system is rooted and one of the community known root indicators remain on the system.
     */
    RootedCommunity,

    /**
     * The system is rooted and none of the community known indicators remain on the system.
     */
    RootedNonCommunity
}
