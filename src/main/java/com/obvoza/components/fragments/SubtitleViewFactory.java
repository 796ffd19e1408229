/*
 * Builds the text views that a ViewSwitcher swaps between for the subtitle. Each view is centered
 * both ways and styled with the main screen subtitle text size and text color.
 */
package com.obvoza.components.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.obvoza.resources.R;

class SubtitleViewFactory implements ViewSwitcher.ViewFactory {

    final MainScreenFragment fragment;
    final Context context;

    SubtitleViewFactory(MainScreenFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public View makeView() {
        final Resources resources = context.getResources();
        // The view takes the fragment's activity as its context, while its size and color are read
        // from the context passed to the constructor.
        final TextView textView = new TextView(fragment.activity);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // COMPLEX_UNIT_PX is used because getDimension already returns the size converted to
        // pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen
                .main_screen_subtitle_text_size));
        textView.setTextColor(ContextCompat.getColor(context, R.color.main_screen_text_color));
        return textView;
    }
}
