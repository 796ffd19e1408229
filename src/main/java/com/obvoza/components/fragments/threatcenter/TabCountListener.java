package com.obvoza.components.fragments.threatcenter;

/**
 * Passes one tab's row count to the pager so that tab's title shows it.
 */
class TabCountListener implements ThreatCountListener {

    final ThreatCenterPagerAdapter adapter;
    final int position;

    TabCountListener(ThreatCenterPagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onThreatCountChanged(int count) {
        adapter.setCount(position, count);
    }
}
