/*
 * Posted with a delay by CategoryViewHolder to end the loading state. It hides the indicator,
 * shows the status again and sets loadingShown so later expanded binds skip the indicator.
 */
package com.obvoza.components.categories.view;

import android.view.View;

class ShowLoadingRunnable implements Runnable {
    final CategoryViewHolder categoryViewHolder;

    ShowLoadingRunnable(CategoryViewHolder categoryViewHolder) {
        this.categoryViewHolder = categoryViewHolder;
    }

    @Override
    public void run() {
        categoryViewHolder.loadingIndicator.hide();
        categoryViewHolder.statusView.setVisibility(View.VISIBLE);
        categoryViewHolder.loadingShown = true;
    }
}
