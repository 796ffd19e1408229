package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.obvoza.model.policy.PolicyActionParam;

import java.util.Map;

/**
 * The parameters the policy gives one ThreatAction (by name), stored as JSON through
 * ActionParamsTypeSerializer.
 */
@Table(name = PolicyActionParamModel.TABLE_NAME)
public class PolicyActionParamModel extends Model {

    public static final String TABLE_NAME = "policy_action_params";

    public static final String COLUMN_ACTION = "action";
    public static final String COLUMN_ACTION_PARAMS = "action_params";

    @Column(name = COLUMN_ACTION)
    public String action;

    @Column(name = COLUMN_ACTION_PARAMS)
    public Map<String, String> actionParams;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public PolicyActionParamModel() {
    }

    public PolicyActionParamModel(PolicyActionParam param) {
        action = param.getAction();
        actionParams = param.getActionsParameters();
    }

    @Override
    public String toString() {
        return String.format("PolicyActionParamModel [action: %s, actionParams: %s]", action, actionParams);
    }
}
