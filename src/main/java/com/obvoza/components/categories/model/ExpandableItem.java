/*
 * A text detail for a DeviceRowItem. It can only be built through the static create method,
 * because both constructors are private.
 */
package com.obvoza.components.categories.model;

public class ExpandableItem {

    private String text = null;
    private DeviceRowItem parent;
    private String tag = null;

    private ExpandableItem(DeviceRowItem parent) {
        this.parent = parent;
    }

    /**
     * Stores the parent reference but does not add the item to the parent's list. Call
     * addExpandableItem on the parent as well.
     */
    public static ExpandableItem create(DeviceRowItem parent, String text) {
        return new ExpandableItem(parent,text);
    }

    private ExpandableItem(DeviceRowItem parent,String text) {
        this(parent);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
