/*
 * Holds a width and a height, both starting at zero, together with the fragment they belong to.
 */
package com.obvoza.components.fragments;

/**
 * Layout size information.
 */
class LayoutState {

    final MainScreenFragment fragment;
    int width;
    int height;

    LayoutState(MainScreenFragment fragment) {
        this.fragment = fragment;
        width = 0;
        height = 0;
    }

}
