package com.obvoza.components.fragments.threatcenter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obvoza.resources.StringRes;

/**
 * The two threat center tabs: current threats (0) and ignored threats (1). Each tab title carries
 * the row count its list last reported.
 */
class ThreatCenterPagerAdapter extends FragmentPagerAdapter {

    private final Resources resources;
    private final int[] counts = {-1, -1};

    ThreatCenterPagerAdapter(FragmentManager fragmentManager, Resources resources) {
        super(fragmentManager);
        this.resources = resources;
    }

    @Override
    public Fragment getItem(int position) {
        BaseThreatListFragment fragment = position == 0 ? new ThreatListFragment() : new IgnoredThreatsFragment();
        fragment.setThreatCountListener(new TabCountListener(this, position));
        return fragment;
    }

    @Override
    public int getCount() {
        return counts.length;
    }

    /**
     * A tab that has not reported yet shows its title without a count.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title = resources.getString(position == 0 ? StringRes.current_threats_tab : StringRes.ignored_threats_tab);
        return counts[position] < 0 ? title : title + " (" + counts[position] + ")";
    }

    void setCount(int position, int count) {
        counts[position] = count;
        notifyDataSetChanged();
    }
}
