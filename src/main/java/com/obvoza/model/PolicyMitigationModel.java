package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.obvoza.model.policy.PolicyMitigationItem;
import com.obvoza.policy.enums.RiskLevel;

/**
 * The mitigation of one threat factor or policy, by name: its risk level and the
 * comma-separated ThreatAction names to run when the threat turns on and off.
 */
@Table(name = PolicyMitigationModel.TABLE_NAME)
public class PolicyMitigationModel extends Model {

    public static final String TABLE_NAME = "policy_mitigations";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_RISK_LEVEL = "risk_level";
    public static final String COLUMN_ACTIONS_ON = "actions_on";
    public static final String COLUMN_ACTIONS_OFF = "actions_off";

    @Column(name = COLUMN_NAME)
    public String name;

    @Column(name = COLUMN_RISK_LEVEL)
    public RiskLevel riskLevel;

    @Column(name = COLUMN_ACTIONS_ON)
    public String actionsOn;

    @Column(name = COLUMN_ACTIONS_OFF)
    public String actionsOff;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public PolicyMitigationModel() {
    }

    public PolicyMitigationModel(PolicyMitigationItem item) {
        name = item.getName();
        riskLevel = item.getRiskLevel();
        actionsOn = item.getActionsOnString();
        actionsOff = item.getActionsOffString();
    }

    @Override
    public String toString() {
        return String.format("PolicyMitigationModel [name: %s, riskLevel: %s, actionsOn: %s, actionsOff: %s]", name,
                riskLevel, actionsOn, actionsOff);
    }
}
