/*
 * Orders threats by the order value of their risk level, looked up through the fragment's
 * utilities, so lower order values sort first.
 */
package com.obvoza.components.fragments.threatcenter;

import com.dalsato.mobile_shared.model.BasicThreatModel;

import java.util.Comparator;

class ThreatOrderComparator implements Comparator {

    final ThreatListFragment fragment;

    ThreatOrderComparator(ThreatListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByOrder((BasicThreatModel) o1, (BasicThreatModel) o2);
    }

    public int compareByOrder(BasicThreatModel threat1, BasicThreatModel threat2) {
        int o1 = fragment.mUtils.getThreatRiskLevel(threat1).getOrder();
        int o2 = fragment.mUtils.getThreatRiskLevel(threat2).getOrder();

        // Plain comparisons instead of subtraction keep the result at -1, 0 or 1; for example,
        // orders 1 and 3 give -1.
        if (o1 < o2) {
            return -1;
        }
        else if (o1 > o2) {
            return 1;
        }
        else {
            return 0;
        }
    }
}
