/*
 * Binds one recycler row that is either a section header or an app entry. Both kinds share one
 * layout, and each bind method shows one part and hides the other, so a recycled holder can switch
 * between kinds. bindApp fills in the name, package and divider, then picks a status icon from the
 * row's secure state and scan type through setStatusIcon. The app icon is set apart through
 * setAppIcon.
 */
package com.obvoza.components.categories.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvoza.common.model.ScanType;
import com.obvoza.components.categories.model.AppRowItem;
import com.obvoza.resources.Drawables;
import com.obvoza.resources.Ids;

public class AppViewHolder extends RecyclerView.ViewHolder {
    private final View separatorLayoutView;
    private final TextView titleView;
    private final ViewGroup mainLayoutView;
    private final TextView appNameView;
    private final TextView packageNameView;
    private final ImageView appIconView;
    private final TextView statusTextView;
    private final ImageView statusIconView;
    private final View bottomDividerView;

    public AppViewHolder(View itemView) {
        super(itemView);

        appNameView = (TextView) itemView.findViewById(Ids.app_name);
        packageNameView = (TextView) itemView.findViewById(Ids.package_name);
        appIconView = (ImageView) itemView.findViewById(Ids.app_icon);
        statusTextView = (TextView) itemView.findViewById(Ids.status_text);
        statusIconView = (ImageView) itemView.findViewById(Ids.status_icon);
        bottomDividerView = itemView.findViewById(Ids.row_bottom_divider);

        // The header title is looked up inside the separator layout, so every row inflated for
        // this holder must contain that layout.
        separatorLayoutView = itemView.findViewById(Ids.separator_text_layout);
        titleView = (TextView) separatorLayoutView.findViewById(Ids.title);
        mainLayoutView = (ViewGroup) itemView.findViewById(Ids.main_layout);
    }

    /**
     * Shows only the separator and its text. The main layout and bottom divider are hidden because
     * a recycled holder may still show them from an earlier app row.
     */
    public void bindHeader(AppRowItem rowItem) {
        titleView.setText(rowItem.getSeparatorText());

        separatorLayoutView.setVisibility(View.VISIBLE);
        mainLayoutView.setVisibility(View.GONE);
        bottomDividerView.setVisibility(View.GONE);
    }

    public void bindApp(Context context, AppRowItem rowItem) {

        appNameView.setText(rowItem.getAppName());
        packageNameView.setText(rowItem.getPackageName());

        if (rowItem.isShowBottomDivider()) {
            bottomDividerView.setVisibility(View.VISIBLE);
        } else {
            bottomDividerView.setVisibility(View.GONE);
        }

        // The status text is hidden on every app bind, so the status is shown through the icon
        // alone.
        statusTextView.setVisibility(View.GONE);

        int secureState = rowItem.getSecureState();
        ScanType analyzeType = rowItem.getAnalyzeType();
        // State 0 picks the icon by scan type, 1 shows the error icon, 2 the warning icon, and 3
        // hides the icon. For example, state 0 with a FAST scan shows the cached icon, while FULL
        // or any other type shows the ok icon.
        switch (secureState) {
            case 0:
                if (analyzeType != null) {

                    switch (analyzeType) {
                        case FULL:
                            setStatusIcon(context, Drawables.ok);
                            break;
                        case FAST :
                            setStatusIcon(context, Drawables.ic_cached_white_48dp);
                            break;
                        default:
                            setStatusIcon(context, Drawables.ok);
                            break;
                    }
                }
                statusIconView.setVisibility(View.VISIBLE);
                break;
            case 1:
                setStatusIcon(context, Drawables.error);
                statusIconView.setVisibility(View.VISIBLE);

                break;
            case 2:
                setStatusIcon(context, Drawables.warning_icon);
                statusIconView.setVisibility(View.VISIBLE);
                break;
            case 3:

                statusIconView.setVisibility(View.GONE);
                break;

        }
        separatorLayoutView.setVisibility(View.GONE);
        mainLayoutView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the icon visible and loads the drawable through ContextCompat. Any exception while
     * loading is swallowed, which leaves the drawable the view already had.
     */
    private void setStatusIcon(Context context, int drawable) {
        try {
            statusIconView.setVisibility(View.VISIBLE);
            statusIconView.setImageDrawable(ContextCompat.getDrawable(context, drawable));
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * bindApp never touches this image, so a recycled row keeps its previous icon until this is
     * called again.
     */
    public void setAppIcon(Drawable appIcon) {
        appIconView.setImageDrawable(appIcon);
    }
}
