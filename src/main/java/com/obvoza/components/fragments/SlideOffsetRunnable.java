/*
 * Shrinks the fragment's top title layout and moves it upward in proportion to a slide offset
 * captured at construction.
 */
package com.obvoza.components.fragments;

import com.obvoza.common.logging.LogServices;

class SlideOffsetRunnable implements Runnable {

    final MainScreenFragment fragment;
    final float slideOffset;

    SlideOffsetRunnable(MainScreenFragment fragment, float slideOffset) {
        this.fragment = fragment;
        this.slideOffset = slideOffset;
    }

    @Override
    public void run() {
        // The title is only transformed for offsets above 0.25.
        if (slideOffset > 0.25) {

            final float fixedSlideOffset = slideOffset - 0.25f;
            // The scale drops by 0.35 for each unit past 0.25; for example, offset 1.0 gives an
            // excess of 0.75 and a scale of 1 - 0.2625 = 0.7375.
            final float mult = 1.00F + (-0.35F * fixedSlideOffset);

            fragment.topTitleLayout.setScaleX(mult);
            fragment.topTitleLayout.setScaleY(mult);
            // The layout rises by 0.052 times screenSize for each unit of excess offset; offset
            // 1.0 gives -0.039 times screenSize.
            final float translationY = -0.052F * fragment.screenSize * (fixedSlideOffset);

            LogServices.verbose("translationY: " + translationY + ", fixedSlideOffset: " +
                    fixedSlideOffset);
            fragment.topTitleLayout.setTranslationY(translationY);
        }
    }
}
