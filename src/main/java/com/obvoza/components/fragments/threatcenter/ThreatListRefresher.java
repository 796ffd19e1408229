/*
 * Runnable that rebuilds the fragment's threat list UI by calling initUi with false.
 */
package com.obvoza.components.fragments.threatcenter;

class ThreatListRefresher implements Runnable{
    
    final BaseThreatListFragment fragment;

    ThreatListRefresher (BaseThreatListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run(){
        fragment.initUi(false);
    }
}
