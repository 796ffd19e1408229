/*
 * Holds a parsed policy: action parameter maps and mitigations, both keyed by string, plus three
 * maps from PolicyItemType to item lists for the black list, white list and user-approval list,
 * each filled through its own setter. isAppInPolicy looks only at the APPLICATION entries of the
 * black list. It returns POLICY_BLACKLIST on the first package name match and POLICY_NONE
 * otherwise.
 */
package com.obvoza.model.policy;

import com.obvoza.policy.enums.PolicyItemType;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class PolicyData
{

    public static final String JSON_ACTION_PARAMS = "action_params";
    public static final String JSON_MITIGATION = "mitigation";
    public static final String JSON_BLACKLIST = "black_list";
    public static final String JSON_WHITELIST = "white_list";
    public static final String JSON_USER_APPROVAL = "user_approval";

    /**
     * The flags use distinct bits (1, 2, 4), so a combination such as POLICY_BLACKLIST |
     * POLICY_USER_APPROVAL = 5 can still be split apart; POLICY_NONE is 0.
     */
    public static final int POLICY_NONE = 0x0000;
    public static final int POLICY_BLACKLIST = 0x0001;
    public static final int POLICY_WHITELIST = 0x0002;
    public static final int POLICY_USER_APPROVAL = 0x0004;


    private Map<String, Map<String, String>> mActionsParameters;
    private Map<String, PolicyMitigationItem> mMitigations;
    private Map<PolicyItemType, List<PolicyItem>> mBlackList;
    private Map<PolicyItemType, List<PolicyItem>> mWhiteList;
    private Map<PolicyItemType, List<PolicyItem>> mUserApproval;


    public void setActionsParameters(final Map<String, Map<String, String>> actionsParameters)
    {
        this.mActionsParameters = actionsParameters;
    }


    public void setMitigations(final Map<String, PolicyMitigationItem> mitigations)
    {
        this.mMitigations = mitigations;
    }


    public void setBlackList(final Map<PolicyItemType, List<PolicyItem>> blackList)
    {
        this.mBlackList = blackList;
    }


    public void setWhiteList(final Map<PolicyItemType, List<PolicyItem>> whiteList)
    {
        this.mWhiteList = whiteList;
    }


    public void setUserApproval(final Map<PolicyItemType, List<PolicyItem>> userApproval)
    {
        this.mUserApproval = userApproval;
    }


    /**
     * Every item stored under APPLICATION in the black list must be a PolicyApplicationItem, or
     * the cast throws ClassCastException. A null or empty black list, or one with no APPLICATION
     * list, goes straight to POLICY_NONE.
     */
    public int isAppInPolicy(final String packageName, final List<String> certificates)
    {
        // search in the blacklist
        if (MapUtils.isNotEmpty(mBlackList))
        {
            final List<PolicyItem> blackListApps = mBlackList.get(PolicyItemType.APPLICATION);
            // check if apps are defined
            if (CollectionUtils.isNotEmpty(blackListApps))
            {
                for (final PolicyItem item : blackListApps)
                {
                    final PolicyApplicationItem it = (PolicyApplicationItem) item;
                    // Matches by exact, case-sensitive String.equals on the package name.
                    if (it.getPackageName().equals(packageName))
                    {
                        // certificates are iterated but not compared
                        for (final String cert : certificates)
                        {
                        }
                        return POLICY_BLACKLIST;
                    }
                }
            }
        }
        return POLICY_NONE;
    }

}
