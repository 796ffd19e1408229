package com.obvoza.model.policy;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Represents {@link PolicyMitigationItem} parameter data.
 *
 */
public class PolicyActionParam
{

    /**
     * Action name.
     */
    public String mAction;
    /**
     * Parameters of {@link #mAction}
     */
    public Map<String, String> mActionsParameters;

    public PolicyActionParam()
    {
    }

    /**
     * Constructor of parameters.
     *
     * @param action           Action
     * @param actionsParameter Parameters for action
     */
    public PolicyActionParam(final String action, final Map<String, String> actionsParameter)
    {
        this.mAction = action;
        // The map is kept by reference, not copied.
        this.mActionsParameters = actionsParameter;
    }


    public String getAction()
    {
        return mAction;
    }


    public void setAction(final String action)
    {
        this.mAction = action;
    }


    public Map<String, String> getActionsParameters()
    {
        return mActionsParameters;
    }


    public void setActionsParameters(final Map<String, String> actionsParameters)
    {
        this.mActionsParameters = actionsParameters;
    }

    /**
     * Get parameter of the {@link #mAction}
     *
     * @param type Type of parameter to be retrieve.
     *
     * @return Parameter or null if not exist
     */
    public String getParameterValue(final String type)
    {
        // Returns null for a null or empty type, for a missing map, or for an absent key. Callers
        // cannot tell these cases apart.
        if (StringUtils.isNotEmpty(type) && mActionsParameters != null)
        {
            return mActionsParameters.get(type);
        }
        return null;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("PolicyActionParam: ")
                .append(mAction == null ? "null" : mAction)
                .append("\nParams: ");

        // MapUtils.isEmpty is true for both a null map and an empty map, and both are printed as
        // "[]".
        if (MapUtils.isEmpty(mActionsParameters))
        {
            sb.append("[]");
        }
        else
        {
            for (Map.Entry<String, String> entry : mActionsParameters.entrySet())
            {
                // Each entry gets its own line, in the form "key: value".
                sb.append(entry.getKey())
                        .append(": ")
                        .append(entry.getValue())
                        .append("\n");
            }
        }
        return sb.toString();
    }
}
