/*
 * Deferred task that tells a DeviceSettingsAdapter to redraw one row. setExpanded posts it with a
 * 50 ms delay.
 */
package com.obvoza.components.categories;

class PositionRunnable implements Runnable {
    @Override
    public void run() {
        adapter.notifyItemChanged(position);
    }
    final DeviceSettingsAdapter adapter;
    final int position;

    PositionRunnable(DeviceSettingsAdapter adapter1, int position1) {
        adapter = adapter1;
        position = position1;
    }
}
