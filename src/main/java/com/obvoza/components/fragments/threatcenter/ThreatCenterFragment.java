package com.obvoza.components.fragments.threatcenter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvoza.common.logging.LogServices;
import com.obvoza.components.fragments.MainActivityFragment;
import com.obvoza.resources.Layouts;

import roboguice.inject.InjectView;

/**
 * Threat center screen: a pager with the current threats tab (ThreatListFragment) and the ignored
 * threats tab (IgnoredThreatsFragment). MainActivity builds a new one each time it opens it.
 */
public class ThreatCenterFragment extends MainActivityFragment {

    @InjectView(tag = "view_pager")
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(Layouts.threat_center_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogServices.verbose("threat center created");
        // The tabs are child fragments, so they go away with this fragment.
        viewPager.setAdapter(new ThreatCenterPagerAdapter(getChildFragmentManager(), getResources()));
    }
}
