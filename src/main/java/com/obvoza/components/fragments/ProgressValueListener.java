/*
 * Stores every value reported by the circular progress view in the fragment's progressValue field.
 */
package com.obvoza.components.fragments;

import at.grabner.circleprogress.h;

class ProgressValueListener implements h {

    final MainScreenFragment fragment;

    ProgressValueListener(MainScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(float value) {
        fragment.progressValue = value;
    }
}
