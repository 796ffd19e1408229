/*
 * Enumerates threat actions, each with a fixed numeric id that is set independently of declaration
 * order.
 */
package com.dalsato.mobile_shared.enums;

public enum ThreatAction
{
    START_VPN(1),
    SHOW_MALWARE_ALERT(2),
    REMOVE_MALWARE_ALERT(3),
    STOP_VPN(4),
    USER_APPROVE(5),
    NO_OP(0),
    MDM_APPLY_PROFILE(6),
    MDM_REMOVE_PROFILE(7),
    INSTALL_BLOCK(9),
    SECURE_CONTAINER_BLOCK(10),
    SECURE_CONTAINER_UNBLOCK(11),
    WORKSPACE_HIGH(12),
    WORKSPACE_MEDIUM(13),
    WORKSPACE_NONE(14),
    IGNORE_SSL_BUMPING (15);

    private int defaultId;
    private ThreatAction(int defaultId)
    {
        this.defaultId = defaultId;
    }

    /**
     * Boxes the explicit id, which differs from ordinal(): START_VPN gives 1 at ordinal 0, NO_OP
     * gives 0 at ordinal 5, and no constant has 8.
     */
    public Integer getDefaultId()
    {
        return this.defaultId;
    }

}
