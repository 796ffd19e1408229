package com.obvoza.common.robo;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import roboguice.service.RoboIntentService;

/**
 * RoboIntentService whose work runs under a partial wake lock. The lock is taken when a start
 * request arrives and let go when the service is destroyed, which IntentService does once the
 * last queued intent has been handled; so it is held for the work of services that override
 * onHandleIntent themselves too. The default onHandleIntent runs the wakeful work hook, under
 * whichever of its names the subclass overrides.
 */
public abstract class WakefulRoboIntentService extends RoboIntentService {

    private PowerManager.WakeLock mWakeLock;

    public WakefulRoboIntentService(String name) {
        super(name);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        acquireWakeLock();
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        doWakefulWork(intent);
        handleWakefulIntent(intent);
        onHandleWakefulIntent(intent);
    }

    protected void doWakefulWork(Intent intent) {
    }

    protected void handleWakefulIntent(Intent intent) {
    }

    protected void onHandleWakefulIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } finally {
            releaseWakeLock();
        }
    }

    private synchronized void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.setReferenceCounted(false);
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
