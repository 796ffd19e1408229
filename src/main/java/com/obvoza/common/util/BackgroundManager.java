package com.obvoza.common.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells whether the app has a started activity, by counting activity starts and stops through
 * the application's activity lifecycle callbacks. Listeners hear when the first activity starts
 * (foreground) and when the last one stops (background).
 */
@Singleton
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private final List<AppStateListener> mListeners = new CopyOnWriteArrayList<>();
    private int mStartedActivities = 0;
    private boolean mRegistered = false;

    public synchronized void registerApplication(Application application) {
        if (!mRegistered) {
            application.registerActivityLifecycleCallbacks(this);
            mRegistered = true;
        }
    }

    public void registerListener(AppStateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(AppStateListener listener) {
        mListeners.remove(listener);
    }

    public synchronized boolean isInForeground() {
        return mStartedActivities > 0;
    }

    public synchronized boolean isInBackground() {
        return mStartedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean becameForeground;
        synchronized (this) {
            mStartedActivities++;
            becameForeground = mStartedActivities == 1;
        }
        if (becameForeground) {
            LogServices.verbose("App became foreground");
            for (AppStateListener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean becameBackground;
        synchronized (this) {
            if (mStartedActivities > 0) {
                mStartedActivities--;
            }
            becameBackground = mStartedActivities == 0;
        }
        if (becameBackground) {
            LogServices.verbose("App became background");
            for (AppStateListener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
