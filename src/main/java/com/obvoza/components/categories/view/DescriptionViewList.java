/*
 * Holds the views the panel slides, seeded with only the panel's description view.
 */
package com.obvoza.components.categories.view;

import android.view.View;

import java.util.ArrayList;

class DescriptionViewList extends ArrayList<View> {
    final DescriptionPanel panel;

    DescriptionViewList(DescriptionPanel panel) {
        super();

        this.panel = panel;

        add(this.panel.descriptionView);
    }
}
