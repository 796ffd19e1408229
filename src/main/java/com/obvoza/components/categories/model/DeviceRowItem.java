/*
 * Describes one row of the device-settings list: either a separator with a label, or a setting
 * with title, status, description, RiskLevel and a list of ExpandableItem details. The adapter
 * reads the first detail when binding. It stores the row's expanded flag here through setExpanded,
 * so the flag outlives any single bind.
 */
package com.obvoza.components.categories.model;

import com.obvoza.policy.enums.RiskLevel;

import java.util.ArrayList;
import java.util.List;

public class DeviceRowItem {
    private DeviceRowType viewType = DeviceRowType.SETTINGS;
    private String separatorText;
    /**
     * Starts empty. Add at least one item before the row is bound, since getFirstItem reads index
     * 0 and throws on an empty list.
     */
    protected List<ExpandableItem> expandableItems = new ArrayList<>();
    private String title;
    private String status;
    private String description;
    private RiskLevel riskLevel;
    /**
     * False until the adapter's setExpanded changes it. ItemClickListener reads it to report the
     * state on click.
     */
    private boolean isExpanded = false;

    public DeviceRowItem(DeviceRowType viewType, String text) {
        super();
        this.viewType = viewType;
        this.separatorText = text;
    }

    /**
     * Setting constructor. viewType keeps its SETTINGS default and separatorText stays null.
     */
    public DeviceRowItem(String title, String status, String description, RiskLevel riskLevel) {
        this.title = title;
        this.status = status;
        this.description = description;
        this.riskLevel = riskLevel;
    }

    public String getTitle() {
        return title;
    }

    public RiskLevel getRiskLevel() {
        return riskLevel;
    }

    public String getStatus() {
        return status;
    }

    public void addExpandableItem(ExpandableItem item) {
        this.expandableItems.add(item);
    }

    public ExpandableItem getFirstItem() {
        return this.expandableItems.get(0);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public DeviceRowType getViewType() {
        return this.viewType;
    }


    public String getSeparatorText() {
        return separatorText;
    }

    @Override
    public String toString() {
        return "DeviceRowItem{" +
                "mViewType=" + viewType +
                ", mSeparatorText='" + separatorText + '\'' +
                ", mExpandableItemList=" + expandableItems +
                ", mTitle='" + title + '\'' +
                ", mStatus='" + status + '\'' +
                ", mDescription='" + description + '\'' +
                ", mRiskLevel=" + riskLevel +
                ", mIsExpanded=" + isExpanded +
                '}';
    }
}
