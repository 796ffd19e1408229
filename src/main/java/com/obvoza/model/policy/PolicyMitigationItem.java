/*
 * Holds one mitigation rule of a policy: a name, a risk level, and the threat actions listed under
 * "actions_on" and "actions_off", which Gson reads and writes through the annotated fields. It can
 * also be built from a PolicyMitigationModel, whose action lists arrive as comma-separated strings
 * that stringToList parses. getActionsOnString and getActionsOffString turn the lists back into
 * such strings. Description and title come only from a ThreatFactorDescriptionModel or the
 * setters. Items are ordered by their risk level's getOrder value.
 */
package com.obvoza.model.policy;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obvoza.common.logging.LogServices;
import com.obvoza.model.PolicyMitigationModel;
import com.obvoza.model.ThreatFactorDescriptionModel;
import com.obvoza.policy.enums.RiskLevel;
import com.dalsato.mobile_shared.enums.ThreatAction;

import java.util.ArrayList;
import java.util.List;

public class PolicyMitigationItem implements Comparable<PolicyMitigationItem> {
    public static final String JSON_RISK_LEVEL = "risk_level";
    public static final String JSON_ACTIONS_ON = "actions_on";
    public static final String JSON_ACTIONS_OFF = "actions_off";

    @SerializedName(JSON_RISK_LEVEL)
    public RiskLevel mRiskLevel;

    @SerializedName(JSON_ACTIONS_ON)
    public List<ThreatAction> mActionsOn;

    @SerializedName(JSON_ACTIONS_OFF)
    public List<ThreatAction> mActionsOff;

    public String mName;

    /**
     * Gson skips transient fields, so description and title exist only in memory; description
     * still counts in equals and hashCode, mTitle does not.
     */
    public transient String description;
    public transient String mTitle;

    public PolicyMitigationItem() {
    }

    public PolicyMitigationItem(String name, RiskLevel riskLevel, List<ThreatAction> actionsOn, List<ThreatAction> actionsOff) {
        mName = name;
        mRiskLevel = riskLevel;
        // The caller's lists are stored as given, not copied, so later changes to them show
        // through this item; the setters keep references the same way.
        mActionsOn = actionsOn;
        mActionsOff = actionsOff;
    }

    public PolicyMitigationItem(PolicyMitigationModel model) {
        mName = model.name;
        mRiskLevel = model.riskLevel;
        // A null string yields an empty list rather than null, so items built from a model never
        // hold null action lists.
        mActionsOn = stringToList(model.actionsOn);
        mActionsOff = stringToList(model.actionsOff);
    }

    public PolicyMitigationItem(PolicyMitigationModel model, ThreatFactorDescriptionModel descriptionModel) {
        mName = model.name;
        mRiskLevel = model.riskLevel;
        mActionsOn = stringToList(model.actionsOn);
        mActionsOff = stringToList(model.actionsOff);
        description = descriptionModel.description;
        mTitle = descriptionModel.title;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public RiskLevel getRiskLevel() {
        return mRiskLevel;
    }

    public void setRiskLevel(RiskLevel riskLevel) {
        mRiskLevel = riskLevel;
    }

    public List<ThreatAction> getActionsOn() {
        return mActionsOn;
    }

    public String getActionsOnString() {
        return listToString(mActionsOn);
    }

    public void setActionsOn(List<ThreatAction> actionsOn) {
        mActionsOn = actionsOn;
    }

    public List<ThreatAction> getActionsOff() {
        return mActionsOff;
    }

    public String getActionsOffString() {
        return listToString(mActionsOff);
    }

    public void setActionsOff(List<ThreatAction> actionsOff) {
        mActionsOff = actionsOff;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PolicyMitigationItem that = (PolicyMitigationItem) o;

        //noinspection SimplifiableIfStatement
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }

        if (mRiskLevel != that.mRiskLevel) {
            return false;
        }

        if (mActionsOn != null ? !mActionsOn.equals(that.mActionsOn) : that.mActionsOn != null) {
            return false;
        }

        if (mActionsOff != null ? !mActionsOff.equals(that.mActionsOff) : that.mActionsOff != null) {
            return false;
        }

        return description != null ? description.equals(that.description) : that.description == null;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals checks and leaves mTitle out, so equal items
        // always share a hash code.
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mRiskLevel != null ? mRiskLevel.hashCode() : 0);
        result = 31 * result + (mActionsOn != null ? mActionsOn.hashCode() : 0);
        result = 31 * result + (mActionsOff != null ? mActionsOff.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MitigationItem: ")
                .append(mName == null ? "null" : mName)
                .append("\n")
                .append(JSON_RISK_LEVEL)
                .append(": ")
                .append(mRiskLevel == null ? "" : mRiskLevel.name())
                .append("\n")
                .append(JSON_ACTIONS_ON)
                .append(": ")
                .append(listToString(mActionsOn))
                .append("\n")
                .append(JSON_ACTIONS_OFF)
                .append(": ")
                .append(listToString(mActionsOff))
                .append("\n")
                .append("description: ")
                .append(description == null ? "" : description)
                .append("\n")
                .append("title: ")
                .append(mTitle == null ? "" : mTitle);

        return builder.toString();
    }

    private String listToString(List<ThreatAction> actions) {
        // A null list gives an empty string; otherwise TextUtils.join writes each action's
        // toString separated by commas, so a list of A and B gives "A,B".
        return actions == null ? "" : TextUtils.join(",", actions);
    }

    private List<ThreatAction> stringToList(String actionsString) {
        List<ThreatAction> actions = new ArrayList<>();
        if (actionsString != null) {
            // Splitting "A,,Z" gives "A", "" and "Z". The empty piece is skipped, and A is added
            // if it names a ThreatAction constant. If Z names none, it is logged and dropped
            // rather than failing the whole parse. valueOf matches exact case and nothing is
            // trimmed, so " A" is rejected too.
            String[] actionsStringArray = actionsString.split(",");
            for (String action : actionsStringArray) {
                try {
                    if(!TextUtils.isEmpty(action)) {
                        actions.add(ThreatAction.valueOf(action));
                    }
                } catch (IllegalArgumentException e) {
                    LogServices.error(String.format("Wrong ThreatAction: %s", action));
                }
            }
        }

        return actions;
    }

    @Override
    public int compareTo(PolicyMitigationItem item) {
        // Subtracts the other item's risk order from this one's, so orders 3 and 1 give 2 and this
        // item sorts after; a null argument counts as smaller and yields 1.
        return item == null ? 1 : mRiskLevel.getOrder() - item.getRiskLevel().getOrder();
    }
}
