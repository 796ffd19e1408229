/*
 * Runs after the collapse delay and posts a LoadDataRunnable, given this instance with its handler
 * and row, to the activity's UI thread to continue expanding the row.
 */
package com.obvoza.components.categories.fragments;

import com.obvoza.components.categories.view.CategoryViewHolder;

class RowExpandDelay implements Runnable {

    final RowClickHandler handler;
    final CategoryViewHolder row;

    RowExpandDelay(RowClickHandler handler, CategoryViewHolder row) {
        this.handler = handler;
        this.row = row;
    }

    @Override
    public void run() {
        // continue the delayed expand on the UI thread
        handler.fragment.mainActivity.runOnUiThread(new LoadDataRunnable(this));
    }
}
